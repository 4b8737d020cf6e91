package com.elnoren.mobile.notify.bean;

import android.os.Parcelable;

/**
 * One chosen receiver: its type (1 person, 2 group, 3 department, 4 chat group, 5 class) and the
 * receiver itself.
 */
public class SelReceiverInfo {

    private int type;
    private Parcelable obj;

    public void setType(int type) {
        this.type = type;
    }

    public void setObj(Parcelable obj) {
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public Parcelable getObj() {
        return obj;
    }
}
