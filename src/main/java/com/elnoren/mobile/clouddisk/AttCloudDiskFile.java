package com.elnoren.mobile.clouddisk;

/**
 * A cloud disk file attached to a message or note: its owner, object id, resource id, name, size
 * in bytes (as text) and whether it is a file rather than a folder.
 */
public class AttCloudDiskFile {

    private String puid;
    private String fileId;
    private String resid;
    private String name;
    private String size;
    private boolean isfile = true;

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

    public String getSize() {
        return size;
    }

    public boolean isIsfile() {
        return isfile;
    }

    public static AttCloudDiskFile from(com.elnoren.mobile.clouddisk.bean.CloudDiskFile1 file) {
        AttCloudDiskFile att = new AttCloudDiskFile();
        att.puid = file.getPuid();
        att.fileId = file.getObjectId();
        att.resid = file.getResid();
        att.name = file.getName();
        att.size = file.getSize();
        att.isfile = file.isIsfile();
        return att;
    }
}
