/*
 * Modal spinner dialogs: a bare spinner, or a spinner with a text beside it. The back key cannot
 * dismiss them, so the caller has to dismiss them.
 */
package com.selnevio.core.views.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner shown while something loads.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // Not cancelable, so it stays until dismiss() is called.
        setCancelable(false);
    }

    /**
     * With a message beside the spinner.
     */
    public LoadingDialog(Context context, String message) {
        super(context);
        // A LinearLayout lays out horizontally by default, which puts the text to the right of the
        // spinner.
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        content.addView(text);
        setContentView(content);
        setCancelable(false);
    }
}
