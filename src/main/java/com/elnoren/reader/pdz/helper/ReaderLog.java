/*
 * Thin wrappers over Android's Log: debug lines under the caller's tag, error lines under one
 * fixed tag.
 */
package com.elnoren.reader.pdz.helper;

import android.util.Log;

public class ReaderLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String message) {
        Log.e("PDZBookReaderTag", String.valueOf(message));
    }
}
