/*
 * A focusable, full-width popup with three buttons, labelled by labels(). Each button first
 * dismisses the popup, then calls the listener's discard, save or cancel method by its position.
 * Subclasses change only the labels, by overriding labels().
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Asks what to do with an unsent notice on leaving: discard it, save it as a draft, or stay.
 */
public class DiscardNoticePopup extends PopupWindow {

    public interface OnActionListener {
        void onDiscard();

        void onSave();

        void onCancel();
    }

    private OnActionListener listener;

    public DiscardNoticePopup(Context context) {
        super(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout layout = (LinearLayout) getContentView();
        layout.setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // labels() is called from the constructor, so an override runs before the subclass's
        // fields are set. It must return at least three constant strings, as ClazzNoticePopup
        // does.
        addButton(layout, labels()[0], 0);
        addButton(layout, labels()[1], 1);
        addButton(layout, labels()[2], 2);
    }

    protected String[] labels() {
        return new String[]{"不保存", "保存草稿", "取消"};
    }

    private void addButton(LinearLayout layout, String text, final int action) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // The popup is dismissed before the listener runs, even when no listener is set.
            dismiss();
            if (listener == null) {
                return;
            }
            if (action == 0) {
                listener.onDiscard();
            } else if (action == 1) {
                listener.onSave();
            } else {
                listener.onCancel();
            }
        });
        layout.addView(button);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }
}
