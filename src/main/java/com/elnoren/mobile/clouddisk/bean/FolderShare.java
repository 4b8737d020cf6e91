package com.elnoren.mobile.clouddisk.bean;

import java.io.Serializable;

/**
 * The share a cloud folder belongs to.
 */
public class FolderShare implements Serializable {

    private String shareid;

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }
}
