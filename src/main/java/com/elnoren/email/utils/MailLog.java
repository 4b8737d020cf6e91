/*
 * Thin wrappers over android.util.Log that log a null message as the text "null".
 */
package com.elnoren.email.utils;

import android.util.Log;

public class MailLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
