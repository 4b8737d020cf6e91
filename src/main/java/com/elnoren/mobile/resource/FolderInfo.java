package com.elnoren.mobile.resource;

/**
 * The content of a folder resource: its name and its id among the owner's folders (cfid, -1 the
 * top).
 */
public class FolderInfo {

    private String folderName;
    private long cfid;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }
}
