/*
 * A focusable popup shown at the bottom of the screen, with a message line, two filter options and
 * a cancel button. Option taps pass "1" or "2" to the listener and leave the popup open; only
 * cancel dismisses it. The "2" option starts visible and is hidden only by reset(). A caller
 * therefore resets, sets the message, shows the extra option if needed, then calls showPopup.
 */
package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The backend refused a notice (result -1 or -2) for some receivers: shows why, and offers to send
 * again to the others (filter "1") or, for -2, to all of them anyway (filter "2").
 */
public class NoticeErrorPopup extends PopupWindow {

    public interface OnSelectListener {
        void onSelect(String filterKey);
    }

    /**
     * Used to build the views and, in showPopup, to find the window to anchor to.
     */
    private final Activity activity;
    private final TextView message;
    private final Button extra;
    private OnSelectListener listener;

    public NoticeErrorPopup(Activity activity) {
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        LinearLayout layout = (LinearLayout) getContentView();
        layout.setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        message = new TextView(activity);
        layout.addView(message);
        option(layout, "发送给其他人", "1");
        // The "2" button is kept so reset() and showExtraOption() can hide and show it.
        extra = option(layout, "仍然发送给全部", "2");
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        layout.addView(cancel);
    }

    private Button option(LinearLayout layout, String text, final String filterKey) {
        Button button = new Button(activity);
        button.setText(text);
        // Tapping an option does not dismiss the popup.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelect(filterKey);
            }
        });
        layout.addView(button);
        return button;
    }

    /** Back to the plain form: no message, no extra option. */
    public void reset() {
        message.setText("");
        extra.setVisibility(View.GONE);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void showExtraOption() {
        extra.setVisibility(View.VISIBLE);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void showPopup() {
        // Anchored at the bottom of the activity's decor view, so the activity's window must
        // already be attached.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
