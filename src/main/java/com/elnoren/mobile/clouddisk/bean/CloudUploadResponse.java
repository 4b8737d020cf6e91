package com.elnoren.mobile.clouddisk.bean;

/**
 * The reply to an upload or a save by CRC: the cloud file it made.
 */
public class CloudUploadResponse extends CloudBaseResponse {

    private CloudDiskFile1 data;

    public CloudDiskFile1 getData() {
        return data;
    }
}
