/*
 * Plain data holder for one clock-in record, with one field for each value of a record: record and
 * WiFi ids, place and coordinate strings, department and user ids, time stamps, the WiFi name and
 * MAC, and device text. It has no logic of its own. inserttime, updatetime and rate have setters
 * but no getters in this class, so they can be filled in or serialized but are not read back
 * through accessors.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * 一条打卡记录
 */
public class PunchRecord {
    private int id;
    private int duty;
    private String clockinAddress;
    /**
     * Held as a long, separate from the datetime string below; this class does not keep the two in
     * step.
     */
    private long clockinDate;
    private String clockinLngLat;
    /**
     * A second coordinate string next to clockinLngLat; both are stored as given and are not
     * parsed here.
     */
    private String lanLat;
    private String deptId;
    private String uid;
    private long inserttime;
    private long updatetime;
    private int wifiId;
    private String wifiMac;
    private String wifiName;
    private int rate;
    private int automatic;
    /**
     * Text form of a time, kept apart from clockinDate and never checked or parsed by this class.
     */
    private String datetime;
    private String device;
    private String msign;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getDuty() { return duty; }
    public void setDuty(int duty) { this.duty = duty; }
    public String getClockinAddress() { return clockinAddress; }
    public void setClockinAddress(String clockinAddress) { this.clockinAddress = clockinAddress; }
    public long getClockinDate() { return clockinDate; }
    public void setClockinDate(long clockinDate) { this.clockinDate = clockinDate; }
    public String getClockinLngLat() { return clockinLngLat; }
    public void setClockinLngLat(String clockinLngLat) { this.clockinLngLat = clockinLngLat; }
    public String getLanLat() { return lanLat; }
    public void setLanLat(String lanLat) { this.lanLat = lanLat; }
    public String getDeptId() { return deptId; }
    public void setDeptId(String deptId) { this.deptId = deptId; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public void setInserttime(long inserttime) { this.inserttime = inserttime; }
    public void setUpdatetime(long updatetime) { this.updatetime = updatetime; }
    public int getWifiId() { return wifiId; }
    public void setWifiId(int wifiId) { this.wifiId = wifiId; }
    public String getWifiMac() { return wifiMac; }
    public void setWifiMac(String wifiMac) { this.wifiMac = wifiMac; }
    public String getWifiName() { return wifiName; }
    public void setWifiName(String wifiName) { this.wifiName = wifiName; }
    public void setRate(int rate) { this.rate = rate; }
    public int getAutomatic() { return automatic; }
    public void setAutomatic(int automatic) { this.automatic = automatic; }
    public String getDatetime() { return datetime; }
    public void setDatetime(String datetime) { this.datetime = datetime; }
    public String getDevice() { return device; }
    public void setDevice(String device) { this.device = device; }
    public String getMsign() { return msign; }
    public void setMsign(String msign) { this.msign = msign; }
}
