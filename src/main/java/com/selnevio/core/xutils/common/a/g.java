package com.selnevio.core.xutils.common.a;

import android.content.Context;
import android.util.Log;

/**
 * The recorder's log, under the name the code uses: a() errors, b() warnings, c() information,
 * each with the note it is about.
 */
public final class g {

    private g() {
    }

    /**
     * Sets the log up for the app; the system log needs nothing.
     */
    public static void a(Context context) {
    }

    public static void a(String tag, String msg, String noteId) {
        Log.e(tag, noteId + ": " + msg);
    }

    public static void b(String tag, String msg, String noteId) {
        Log.w(tag, noteId + ": " + msg);
    }

    public static void c(String tag, String msg, String noteId) {
        Log.i(tag, noteId + ": " + msg);
    }
}
