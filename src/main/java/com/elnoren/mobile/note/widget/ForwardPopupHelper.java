/*
 * Builds a full-width dropdown of plain text rows: a note entry, a group entry, then one row per
 * recent forward target of the signed-in account, in the order the conversation opener returns
 * them. Every row's click goes to the listener. setListener must be called before the popup is
 * shown, because the click handlers call the listener without a null check.
 */
package com.elnoren.mobile.note.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.ui.ConversationOpener;
import com.elnoren.study.account.AccountManager;

/**
 * The menu under a forward screen's title: a note, a group, or one of the recent targets.
 */
public class ForwardPopupHelper {

    public interface ForwardPopupListener {
        void onSelectNote();

        void onSelectGroup();

        void onSelectHistory(ForwardHistory history);
    }

    private ForwardPopupListener listener;

    public void setListener(ForwardPopupListener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopup(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        item(layout, "笔记").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectNote();
            }
        });
        item(layout, "小组").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectGroup();
            }
        });
        // The targets are read once, when the popup is built, so a popup that is kept and reused
        // won't show targets added later.
        for (final ForwardHistory history : new ConversationOpener().getHistories(activity,
                AccountManager.getInstance().getAccount())) {
            // A target without a name is shown by its id instead.
            item(layout, history.getName() == null ? history.getId() : history.getName())
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSelectHistory(history);
                        }
                    });
        }
        // The last argument makes the popup focusable, so it receives key events such as back
        // while it is shown.
        return new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    private TextView item(LinearLayout layout, String text) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        view.setPadding(32, 24, 32, 24);
        layout.addView(view);
        return view;
    }
}
