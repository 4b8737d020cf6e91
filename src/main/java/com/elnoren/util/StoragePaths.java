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

    // action of the http service that the path request binds
    public static final String httpAsyncServiceAction = "com.elnoren.mobile.action.HTTP_ASYNC_SERVICE";
    public static final String userAgent = "elnoren-reader/1.0 (Android)";
    public static final String APP_VERSION = "1.0";
}
