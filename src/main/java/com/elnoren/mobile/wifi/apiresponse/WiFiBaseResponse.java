/*
 * Common envelope fields shared by the WiFi responses: a success flag, a numeric code and a
 * message.
 */
package com.elnoren.mobile.wifi.apiresponse;

public class WiFiBaseResponse {
    private boolean success;
    private int code;
    private String msg;

    public boolean isSuccess() { return success; }
    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
