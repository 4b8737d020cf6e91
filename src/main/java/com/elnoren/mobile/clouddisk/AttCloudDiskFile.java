package com.elnoren.mobile.clouddisk;

/**
 * A cloud disk file attached to a message or note: its owner, object id, resource id and name.
 */
public class AttCloudDiskFile {

    private String puid;
    private String fileId;
    private String resid;
    private String name;

    public String getPuid() {
        return puid;
    }

    public String getFileId() {
        return fileId;
    }

    public String getResid() {
        return resid;
    }

    public String getName() {
        return name;
    }
}
