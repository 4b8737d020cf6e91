/*
 * Inflates the group-details footer and reports its delete-conversation and quit rows to one
 * GroupFooterListener, passing the group set by setGroupData. setGroupData also decides whether
 * the current account owns the group. That flag labels the quit row Dismiss or Quit and is passed
 * as isDismiss when the row is clicked, so setGroupData must run before the row is used. The
 * more-members and bottom views are public so the caller can show or hide them.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroup;

/**
 * The foot of a chat group's details: "more" members, deleting the conversation, and quitting
 * (or, for the owner, dismissing) the group; bottomView is the space below.
 */
public class ConversationInfoFooter extends LinearLayout {

    public interface GroupFooterListener {

        /**
         * isDismiss is true when the current account's uid equals the group's owner.
         */
        void onQuitOrDismissGroup(EMGroup group, boolean isDismiss);

        void onDismissGroup(EMGroup group);
    }

    public final View moreView;
    public final View bottomView;
    private final TextView quitView;
    private GroupFooterListener listener;
    private EMGroup group;
    private boolean owner;

    public ConversationInfoFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.footer_conversation_info, this, true);
        moreView = findViewById(R.id.tvMoreMember);
        bottomView = findViewById(R.id.vBottom);
        quitView = (TextView) findViewById(R.id.tvQuitGroup);
        findViewById(R.id.tvDeleteConversation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setGroupData or setGroupInfoFooterListener are dropped; the
                // delete-conversation row reports through onDismissGroup.
                if (listener != null && group != null) {
                    listener.onDismissGroup(group);
                }
            }
        });
        quitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && group != null) {
                    listener.onQuitOrDismissGroup(group, owner);
                }
            }
        });
    }

    public void setGroupInfoFooterListener(GroupFooterListener listener) {
        this.listener = listener;
    }

    public void setGroupData(EMGroup group) {
        this.group = group;
        // A group with no owner counts as not owned, so the row reads Quit; for example, owner
        // "a1" and account uid "a1" give Dismiss. An account must be signed in, since getAccount()
        // is dereferenced.
        owner = group.getOwner() != null
                && group.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
        quitView.setText(owner ? R.string.grouplist_Dismiss : R.string.grouplist_Quit);
    }
}
