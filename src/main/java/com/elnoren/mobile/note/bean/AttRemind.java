package com.elnoren.mobile.note.bean;

import com.elnoren.reminder.bean.RemindBean;

/**
 * A reminder attached to a notice (attachment type 27): its id once created, its times and text,
 * and the reminder still to be created (remindBean, not sent with the attachment).
 */
public class AttRemind {

    private long remindId;
    private long creatTime;
    private long happenTime;
    private long remindTime;
    private String remindContent;
    private transient RemindBean remindBean;

    public long getRemindId() {
        return remindId;
    }

    public void setRemindId(long remindId) {
        this.remindId = remindId;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public RemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(RemindBean remindBean) {
        this.remindBean = remindBean;
    }
}
