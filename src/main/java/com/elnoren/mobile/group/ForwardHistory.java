package com.elnoren.mobile.group;

/**
 * A place something was forwarded to (type 1 a group, 2 a notebook, 3 a school department group), newest first in the history.
 */
public class ForwardHistory {

    private int type;
    private String id;
    private String name;
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public void setTime(long time) {
        this.time = time;
    }
}
