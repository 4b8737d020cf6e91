package com.fanzhou.util;

/**
 * The app's id that shared links carry ("appId"), as the app's own share links give it.
 */
public class AppConfig {

    public static final String APP_ID = "1000";
}
