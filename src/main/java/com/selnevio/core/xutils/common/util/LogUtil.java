package com.selnevio.core.xutils.common.util;

import android.content.Context;
import android.util.Log;

/**
 * The recorder's log: e() errors, w() warnings, i() information, each with the note it is about.
 */
public final class LogUtil {

    private LogUtil() {
    }

    /**
     * Sets the log up for the app; the system log needs nothing.
     */
    public static void init(Context context) {
    }

    public static void e(String tag, String msg, String noteId) {
        Log.e(tag, noteId + ": " + msg);
    }

    public static void w(String tag, String msg, String noteId) {
        Log.w(tag, noteId + ": " + msg);
    }

    public static void i(String tag, String msg, String noteId) {
        Log.i(tag, noteId + ": " + msg);
    }
}
