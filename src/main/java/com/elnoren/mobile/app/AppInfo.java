package com.elnoren.mobile.app;

/**
 * An app of the user's resources: its site id and name.
 */
public class AppInfo {

    private String appid;
    private String name;

    public String getAppId() {
        return appid;
    }

    public String getName() {
        return name;
    }
}
