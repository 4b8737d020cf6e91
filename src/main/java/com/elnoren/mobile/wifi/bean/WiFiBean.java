/*
 * One WiFi network, with its name, MAC address and a selection flag.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * 一个 wifi：名称和 mac 地址
 */
public class WiFiBean {
    private String wifiName;
    private String wifiMacAddress;
    private boolean select;

    public String getWifiName() { return wifiName; }
    public void setWifiName(String wifiName) { this.wifiName = wifiName; }
    public String getWifiMacAddress() { return wifiMacAddress; }
    public void setWifiMacAddress(String wifiMacAddress) { this.wifiMacAddress = wifiMacAddress; }
    public boolean getSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }

    /**
     * A missing MAC comes back as an empty string, so callers can compare or join it without a
     * null check.
     */
    public String getWifiMacAddressString() {
        return wifiMacAddress == null ? "" : wifiMacAddress;
    }
}
