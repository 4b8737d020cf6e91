package com.elnoren.mobile.app;

/**
 * The content of an app resource: the copyright level an account needs to see it.
 */
public class AppInfo {

    private int level;

    public int getLevel() {
        return level;
    }
}
