/*
 * Holds the alarm ids bound to one reminder: its own id, the id of the reminder it belongs to, and
 * seven clock id slots.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * 提醒的闹钟配置，每个重复日一个闹钟 id
 */
public class RemindConfig {
    private long id;
    /**
     * RemindRepository's updateConfig and deleteRemindRecord match configs on this value, so they
     * act on every config that shares it.
     */
    private long bindRemindId;
    /**
     * These slots have only setters, so their values are read back only through serialization,
     * such as the JSON that RemindRepository stores.
     */
    private long clockId1, clockId2, clockId3, clockId4, clockId5, clockId6, clockId7;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getBindRemindId() { return bindRemindId; }
    public void setBindRemindId(long bindRemindId) { this.bindRemindId = bindRemindId; }
    public void setClockId1(long clockId1) { this.clockId1 = clockId1; }
    public void setClockId2(long clockId2) { this.clockId2 = clockId2; }
    public void setClockId3(long clockId3) { this.clockId3 = clockId3; }
    public void setClockId4(long clockId4) { this.clockId4 = clockId4; }
    public void setClockId5(long clockId5) { this.clockId5 = clockId5; }
    public void setClockId6(long clockId6) { this.clockId6 = clockId6; }
    public void setClockId7(long clockId7) { this.clockId7 = clockId7; }
}
