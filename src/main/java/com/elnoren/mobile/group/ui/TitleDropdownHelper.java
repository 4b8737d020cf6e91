/*
 * Drives a dropdown panel and its two items, all found in the activity's layout, by toggling the
 * panel's visibility and routing taps to a Listener. One click handler serves the panel and both
 * items. It hides the panel first, then reports which item was picked, and a tap on the panel
 * outside the items is reported as a dismiss.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

/**
 * The dropdown under a title that offers "reply me" and "my replies"; the chosen one goes to the
 * listener and closes it.
 */
public class TitleDropdownHelper {

    public interface Listener {
        void onSelectMyReply();

        void onSelectReplyMe();

        void onDismiss();
    }

    private final View dropdown;
    private final View replyMeItem;
    private final View myReplyItem;
    /**
     * May stay null; taps then only hide the panel.
     */
    private Listener listener;

    public TitleDropdownHelper(Activity activity, CToolbar toolbar) {
        dropdown = activity.findViewById(R.id.llTitleDropdown);
        replyMeItem = activity.findViewById(R.id.tvDropdownReplyMe);
        myReplyItem = activity.findViewById(R.id.tvDropdownMyReply);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding comes first, so the panel closes even when no listener is set.
                hide();
                if (listener == null) {
                    return;
                }
                if (v == replyMeItem) {
                    listener.onSelectReplyMe();
                } else if (v == myReplyItem) {
                    listener.onSelectMyReply();
                } else {
                    listener.onDismiss();
                }
            }
        };
        replyMeItem.setOnClickListener(clickListener);
        myReplyItem.setOnClickListener(clickListener);
        // Registering the panel itself turns a tap on its background into onDismiss.
        dropdown.setOnClickListener(clickListener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return dropdown.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the dropdown with the item at index (0 reply me, 1 my replies) marked.
     */
    public void show(int index) {
        // Any index other than 0 or 1 opens the panel with neither item marked.
        replyMeItem.setSelected(index == 0);
        myReplyItem.setSelected(index == 1);
        dropdown.setVisibility(View.VISIBLE);
    }

    public void hide() {
        dropdown.setVisibility(View.GONE);
    }
}
