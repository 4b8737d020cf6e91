package com.elnoren.mobile.clouddisk;

/**
 * A stored object of the cloud disk: its id and the addresses it is served at.
 */
public class CloudObject {

    private String objectid;
    private String download;
    private String http;

    public String getObjectid() {
        return objectid;
    }

    public String getDownload() {
        return download;
    }

    public String getHttp() {
        return http;
    }
}
