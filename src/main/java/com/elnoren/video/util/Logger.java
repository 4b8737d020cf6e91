/*
 * Sends the message to the platform log at debug level under the tag.
 */
package com.elnoren.video.util;

import android.util.Log;

public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
