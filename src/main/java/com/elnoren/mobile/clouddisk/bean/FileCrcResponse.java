package com.elnoren.mobile.clouddisk.bean;

/**
 * The reply to a CRC check: whether the server already holds content with this CRC, and if so
 * the stored copy.
 */
public class FileCrcResponse extends CloudBaseResponse {

    private boolean exist;
    private String crc;
    private String objectId;
    private String resid;
    private CloudDiskFile1 data;

    public boolean isExist() {
        return exist;
    }

    public String getCrc() {
        return crc;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getResid() {
        return resid;
    }

    public CloudDiskFile1 getData() {
        return data;
    }
}
