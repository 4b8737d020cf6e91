package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.app.Dialog;

/**
 * The viewer's pop-up over the page (its tools menu); closing the viewer closes it too.
 */
public class WebAppViewerHelper {

    private final Activity activity;
    private Dialog dialog;

    public WebAppViewerHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(Dialog dialog) {
        dismiss();
        this.dialog = dialog;
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void release() {
        dismiss();
    }
}
