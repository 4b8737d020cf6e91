package com.elnoren.mobile.clouddisk.bean;

/**
 * The reply to making a folder a share: the share it made.
 */
public class CloudCreateShareResponse extends CloudBaseResponse {

    private FolderShare data;

    public FolderShare getData() {
        return data;
    }
}
