/*
 * Shows a short toast for a string resource.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, int resId) {
        // The application context keeps the toast from holding on to an activity.
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
