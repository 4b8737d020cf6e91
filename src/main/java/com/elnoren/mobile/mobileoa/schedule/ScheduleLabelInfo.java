/*
 * Holds one schedule label of an account as a plain bean with paired getters and setters. The
 * label name comes from the one-argument constructor or its setter, creattime is a long, and
 * doType lives only in memory.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * A schedule label of an account; cid local, sid the server's, doType as in ScheduleInfo.
 */
public class ScheduleLabelInfo {

    private int cid;
    private int sid;
    private String labelname;
    private String account;
    private long creattime;
    /**
     * Marked transient, so Java serialization and Gson both skip it; it lasts only as long as this
     * object does.
     */
    private transient int doType;

    public ScheduleLabelInfo() {
    }

    /**
     * cid, sid, account and creattime stay at their defaults of 0 or null until set.
     */
    public ScheduleLabelInfo(String labelname) {
        this.labelname = labelname;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }
}
