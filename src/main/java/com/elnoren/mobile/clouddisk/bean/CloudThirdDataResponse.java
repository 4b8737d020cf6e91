package com.elnoren.mobile.clouddisk.bean;

/**
 * The reply to a shared-file lookup: the file it names.
 */
public class CloudThirdDataResponse extends CloudBaseResponse {

    private CloudDiskFile1 data;

    public CloudDiskFile1 getData() {
        return data;
    }
}
