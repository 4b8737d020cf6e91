package com.elnoren.mobile.clouddisk;

/**
 * The play addresses of a cloud video or audio file, one per clarity.
 */
public class CloudVideoObject {

    private String hd;
    private String sd;
    private String md;

    public String getHd() {
        return hd;
    }

    public String getSd() {
        return sd;
    }

    public String getMd() {
        return md;
    }
}
