package com.elnoren.mobile.resource;

/**
 * A region (a site of the platform) attached to a message: its name and its logo's address.
 */
public class Region {

    private String name;
    private String appLogo;

    public String getName() {
        return name;
    }

    public String getAppLogo() {
        return appLogo;
    }
}
