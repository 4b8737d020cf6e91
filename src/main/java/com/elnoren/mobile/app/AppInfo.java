package com.elnoren.mobile.app;

/**
 * The content of an app resource: its site id, its name and the copyright level an account needs
 * to see it.
 */
public class AppInfo {

    private String appid;
    private String name;
    private int level;

    public String getAppId() {
        return appid;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }
}
