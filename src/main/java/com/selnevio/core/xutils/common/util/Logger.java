package com.selnevio.core.xutils.common.util;

import android.content.Context;

/**
 * Another name of the recorder's log (LogUtil), which writes to the system log and needs no
 * setting up.
 */
public final class Logger {

    private Logger() {
    }

    public static void init(Context context) {
    }
}
