/*
 * Inflates the group-details header layout into itself and turns clicks on its name, member
 * search, add-member and settings rows into calls on one GroupHeaderListener. Each click reads the
 * listener and group fields at click time, so setGroupInfoHeaderListener and setGroupData may run
 * after construction and in either order. Clicks before a listener is set do nothing, and a name
 * click also waits for setGroupData. The member title and count views are public so the caller can
 * fill them; this class never writes to them.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.hyphenate.chat.EMGroup;

/**
 * The head of a chat group's details: its name, the member search, adding members, settings and
 * the members' title with their count.
 */
public class ConversationGroupHeader extends LinearLayout {

    /**
     * Callbacks for the header's four clickable rows; only the name click receives the group.
     */
    public interface GroupHeaderListener {

        void onGroupNameClick(EMGroup group);

        void onSearchMemberClick();

        void onAddMemberClick();

        void onGroupSettingsClick();
    }

    public final TextView nameView;
    public final View memberTitleView;
    public final TextView memberCountView;
    private GroupHeaderListener listener;
    private EMGroup group;

    public ConversationGroupHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.header_conversation_group, this, true);
        nameView = (TextView) findViewById(R.id.tvGroupName);
        memberTitleView = findViewById(R.id.llMemberTitle);
        memberCountView = (TextView) findViewById(R.id.tvMemberCount);
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group arrives separately through setGroupData, so both fields are checked; a
                // name click before then is ignored instead of passing null.
                if (listener != null && group != null) {
                    listener.onGroupNameClick(group);
                }
            }
        });
        findViewById(R.id.tvSearchMember).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchMemberClick();
                }
            }
        });
        findViewById(R.id.tvAddMember).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddMemberClick();
                }
            }
        });
        findViewById(R.id.tvGroupSettings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupSettingsClick();
                }
            }
        });
    }

    public void setGroupInfoHeaderListener(GroupHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the group for later name clicks and shows its name; the group must not be null, since
     * getGroupName is called on it.
     */
    public void setGroupData(EMGroup group) {
        this.group = group;
        nameView.setText(group.getGroupName());
    }
}
