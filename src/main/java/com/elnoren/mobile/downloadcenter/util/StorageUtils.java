package com.elnoren.mobile.downloadcenter.util;

import android.os.Environment;

public class StorageUtils {

    /**
     * Free bytes on the storage that holds the app's data.
     */
    public static long getAvailableSpace() {
        return Environment.getDataDirectory().getUsableSpace();
    }
}
