/*
 * Holds one person's profile data. Because it is Serializable, it can be put whole into an intent
 * extra or a bundle. Only uid, puid and name have setters. Sex, pic, fid, dept, phone, email and
 * schoolname can only be read, so they come in with the object when it is built or deserialized.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A person's profile as shown on their page and handed to the remark screen.
 */
public class UserProfile implements Serializable {
    private String uid;
    private String puid;
    private String name;
    private int sex;
    private String pic;
    private String fid;
    private String dept;
    private String phone;
    private String email;
    private String schoolname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public String getPic() {
        return pic;
    }

    public String getFid() {
        return fid;
    }

    public String getDept() {
        return dept;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSchoolname() {
        return schoolname;
    }
}
