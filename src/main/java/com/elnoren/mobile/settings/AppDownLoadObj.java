package com.elnoren.mobile.settings;

/**
 * An app download attached to a message: the app's title, a description and where to get it.
 */
public class AppDownLoadObj {

    private String appTitle;
    private String description;
    private String downloadUrl;

    public String getAppTitle() {
        return appTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
