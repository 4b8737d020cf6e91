package com.elnoren.mobile.clouddisk.bean;

/**
 * The cloud disk's plain reply: whether the call worked and its message.
 */
public class CloudBaseResponse {

    private boolean result;
    private String msg;

    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
