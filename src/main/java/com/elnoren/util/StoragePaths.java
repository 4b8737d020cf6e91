package com.elnoren.util;

import android.os.Environment;

/**
 * Where the app keeps its files on the shared storage.
 */
public class StoragePaths {

    public static final String PACKAGE_NAME = "com.elnoren.mobile";

    // downloaded files, e.g. rootPath/cloud/<objectId>/<name>
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elnoren";
    // working files, e.g. baseDir/cloud/temp/
    public static final String baseDir = rootPath + "/.base";
}
