/*
 * Holds the fixed prefix "rk" and two storage locations: a download folder inside the app's own
 * data directory, and a file folder under StoragePaths.rootPath.
 */
package com.elnoren.mobile.rklive;

import android.os.Environment;

import com.elnoren.util.StoragePaths;

public class RkDownloadConfig {
    // 固定参数
    public static final String PREFIX = "rk";
    public final static String DOWNLOAD_DIR = Environment.getDataDirectory() + "/data/" + StoragePaths.PACKAGE_NAME
        + "/files/rkdownload";
    public final static String FILE_DIR = StoragePaths.rootPath + "/rk_file";
}
