/*
 * Builds a confirm dialog from a fixed layout whose four text views are looked up once, in the
 * constructor. The fluent setters fill in the message and the buttons, and a button becomes
 * visible only once it is set. Both button setters go through one helper, which also decides
 * whether the divider between the buttons shows and wires a click to call the listener, if any,
 * and then close the dialog.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A small confirm dialog: an optional title, a message and up to two buttons. A button with no
 * listener just closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final TextView negativeView;
    private final TextView positiveView;

    public ConfirmDialog(Context context) {
        super(context, R.style.confirm_dialog_style);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.tv_dialog_title);
        messageView = findViewById(R.id.tv_dialog_message);
        negativeView = findViewById(R.id.tv_dialog_cancel);
        positiveView = findViewById(R.id.tv_dialog_ok);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // An empty or null title hides the title view completely, so a dialog without a title has
        // no blank gap at the top.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public ConfirmDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public ConfirmDialog setMessage(int message) {
        // getText keeps any styling in the string resource, unlike the getString calls used for
        // the button texts.
        return setMessage(getContext().getText(message));
    }

    public ConfirmDialog setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(text), listener);
    }

    public ConfirmDialog setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(text), listener);
    }

    public ConfirmDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(negativeView, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(positiveView, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    private void setButton(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The divider shows only when both buttons are visible, and it is worked out again on
        // every set. Setting the negative button alone keeps it hidden; setting the positive one
        // afterwards shows it.
        findViewById(R.id.v_dialog_button_divider).setVisibility(
                negativeView.getVisibility() == View.VISIBLE && positiveView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(ConfirmDialog.this, which);
            }
            // Dismiss runs after the listener, so the listener sees the dialog still showing, and
            // the dialog closes even when no listener was given.
            dismiss();
        });
    }
}
