package com.fanzhou.util;

import java.io.File;

public class FileUtil {

    /**
     * Deletes a file, or a folder with everything in it. A missing file is left alone.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
