package com.elnoren.mobile.clouddisk.bean;

import com.elnoren.mobile.clouddisk.CloudVideoObject;

/**
 * The cloud disk's answer to a media info request: the play addresses by clarity.
 */
public class CloudMediaResponse {

    private boolean result;
    private CloudVideoObject data;

    public CloudVideoObject getData() {
        return data;
    }
}
