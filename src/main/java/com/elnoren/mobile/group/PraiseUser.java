/*
 * Holds one praising user's two ids, name, photo, school and the time of the praise, as plain
 * fields with accessors.
 */
package com.elnoren.mobile.group;

/**
 * A user who praised a topic.
 */
public class PraiseUser {

    /**
     * uid and puid are two separate ids, both held as int.
     */
    private int uid;
    private int puid;
    private String uname;
    private String uphoto;
    private long insertTime;
    private String schoolName;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUphoto() {
        return uphoto;
    }

    public void setUphoto(String uphoto) {
        this.uphoto = uphoto;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
