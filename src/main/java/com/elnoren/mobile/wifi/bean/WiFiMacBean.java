/*
 * WiFi name and MAC pair with setters only; the MAC getter maps null to an empty string.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * 提交的 wifi：wifi 名称和 mac
 */
public class WiFiMacBean {
    private String wifi;
    private String mac;

    public void setWifi(String wifi) { this.wifi = wifi; }
    public void setMac(String mac) { this.mac = mac; }

    public String getWifiMacAddressString() {
        return mac == null ? "" : mac;
    }
}
