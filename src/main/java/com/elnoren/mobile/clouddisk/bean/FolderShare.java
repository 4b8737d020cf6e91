package com.elnoren.mobile.clouddisk.bean;

import java.io.Serializable;

/**
 * The share a cloud folder belongs to.
 */
public class FolderShare implements Serializable {

    private String shareid;
    private String owner;
    /**
     * The writable part of the share, null when the user may only read it.
     */
    private Rw rw;

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public Rw getRw() {
        return rw;
    }

    public static class Rw implements Serializable {
        private String resid;
        private String shareid;

        public String getResid() {
            return resid;
        }

        public String getShareid() {
            return shareid;
        }
    }

    public String getOwner() {
        return owner;
    }
}
