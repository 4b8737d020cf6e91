package com.elnoren.mobile.resource;

/**
 * A folder of the user's resources: its id on the server and its name.
 */
public class FolderInfo {

    private long cfid;
    private String folderName;

    public long getCfid() {
        return cfid;
    }

    public String getFolderName() {
        return folderName;
    }
}
