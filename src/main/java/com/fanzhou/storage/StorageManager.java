package com.fanzhou.storage;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on the shared storage.
 */
public class StorageManager {

    private static final StorageManager instance = new StorageManager();

    public static StorageManager getInstance() {
        return instance;
    }

    /**
     * The named folder, made when missing.
     */
    public File getDirectory(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }
}
