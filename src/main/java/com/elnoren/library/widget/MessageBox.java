/*
 * Shows short toasts and skips null or empty messages, so no blank toast appears.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message to the user.
 */
public class MessageBox {

    public static void show(Context context, String message) {
        if (message != null && message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        // An unknown resource id makes getString throw before anything is shown.
        show(context, context.getString(resId));
    }
}
