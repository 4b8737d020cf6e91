package com.selnevio.recordereditor;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.selnevio.recordereditor";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String API_BASE_URL = "http://203.0.113.10/file-apis/";
    public static final String HOST_URL = "http://203.0.113.10";
    public static final boolean LOG_ENABLED = false;
    public static final String WEB_URL = "http://notes.example";
}
