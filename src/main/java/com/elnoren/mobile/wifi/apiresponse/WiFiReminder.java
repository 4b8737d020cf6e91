/*
 * Holder for a list of reminders with plain get and set access; it adds nothing beyond the list
 * itself.
 */
package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.RemindInfo;

import java.util.List;

public class WiFiReminder {
    private List<RemindInfo> remindInfoList;

    public List<RemindInfo> getRemindInfoList() { return remindInfoList; }
    public void setRemindInfoList(List<RemindInfo> remindInfoList) { this.remindInfoList = remindInfoList; }
}
