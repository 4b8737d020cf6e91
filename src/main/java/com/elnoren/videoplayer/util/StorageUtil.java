package com.elnoren.videoplayer.util;

import android.content.Context;

import java.io.File;

/**
 * Where the player keeps the files it fetches.
 */
public class StorageUtil {

    /**
     * The app's cache directory, ending with a separator.
     */
    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return dir.getAbsolutePath() + File.separator;
    }
}
