/*
 * Response whose data member holds the WiFi list, on top of the shared success, code and message
 * fields.
 */
package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.WiFiListBean;

public class WiFiListBeanResponse extends WiFiBaseResponse {
    private WiFiListBean data;

    public WiFiListBean getData() { return data; }
    public void setData(WiFiListBean data) { this.data = data; }
}
