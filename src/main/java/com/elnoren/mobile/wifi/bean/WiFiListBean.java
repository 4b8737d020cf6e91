/*
 * Wraps the list of WiFi networks carried in a WiFi list response's data member.
 */
package com.elnoren.mobile.wifi.bean;

import java.util.List;

public class WiFiListBean {
    private List<WiFiBean> wifiList;

    public List<WiFiBean> getWifiList() { return wifiList; }
    public void setWifiList(List<WiFiBean> wifiList) { this.wifiList = wifiList; }
}
