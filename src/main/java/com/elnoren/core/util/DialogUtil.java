/*
 * Shows a titled message dialog with only an OK button, taking the message as a string resource or
 * as text.
 */
package com.elnoren.core.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框
 */
public class DialogUtil {

    public static void showMessage(Context context, int titleId, int messageId) {
        showMessage(context, titleId, context.getString(messageId));
    }

    public static void showMessage(Context context, int titleId, String message) {
        // A null listener on the OK button means a tap only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(titleId).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
