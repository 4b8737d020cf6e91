package com.elnoren.mobile.redpaper;

/**
 * What a red packet is linked to: the source (sid, name, stype) and the reply (sid3, name3).
 */
public class RedPaperParam implements java.io.Serializable {

    private String sid;
    private String name;
    private String stype;
    private String sid3;
    private String name3;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public void setSid3(String sid3) {
        this.sid3 = sid3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }
}
