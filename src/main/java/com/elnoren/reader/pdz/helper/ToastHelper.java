/*
 * Shows short toasts through the application context rather than the context passed in.
 */
package com.elnoren.reader.pdz.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
