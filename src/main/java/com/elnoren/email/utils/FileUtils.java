package com.elnoren.email.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file at the path; false when there was none or it could not be deleted.
     */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
