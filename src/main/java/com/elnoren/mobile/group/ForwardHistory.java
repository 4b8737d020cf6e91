package com.elnoren.mobile.group;

/**
 * A place content was forwarded to (targetType 1 a group, 2 a notebook, 3 a school department
 * group), per user, newest first in the history.
 */
public class ForwardHistory {

    private String id;
    private String name;
    private int targetType;
    private String userId;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
