package com.elnoren.mobile.rklive;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * A live course with downloads, as the course table keeps it. expiryTime reads
 * "yyyy-MM-dd HH:mm:ss"; timeStamp is the backend's time in milliseconds.
 */
public class RkCourseInfoEntity implements Serializable {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private int id;
    private String courseName;
    private String classify;
    private String expiryTime;
    private String timeStamp;
    private String share;
    private String puid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * Days left from the backend's time to the expiry, counting a started day: "0" once expired,
     * "系统时间有误" when either time can't be read.
     */
    public String getRemainingTime() {
        try {
            long now = Long.parseLong(timeStamp);
            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expiryTime).getTime();
            return end <= now ? "0" : String.valueOf((end - now + DAY - 1) / DAY);
        } catch (Exception e) {
            return "系统时间有误";
        }
    }
}
