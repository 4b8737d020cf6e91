package com.elnoren.mobile.clouddisk.bean;

/**
 * The user's rights on the cloud disk, as the auth call answers them.
 */
public class CloudUserAuthResponse extends CloudBaseResponse {

    private Object data;

    public Object getData() {
        return data;
    }
}
