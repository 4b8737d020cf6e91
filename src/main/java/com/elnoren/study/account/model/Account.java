package com.elnoren.study.account.model;

/**
 * The signed-in user, as the passport service describes it; every field is null while nobody is
 * signed in.
 */
public class Account {

    private String uid;
    private String puid;
    private String fid;
    private String name;
    private String pic;
    /** 1 for an account whose use is limited by its school. */
    private int restricted;
    /** The copyright level the account may see. */
    private int copyRight;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getRestricted() {
        return restricted;
    }

    public int getCopyRight() {
        return copyRight;
    }
}
