/*
 * Holds the signed-in user's profile, which Gson fills from the sign-in reply and the account
 * manager stores as JSON. It can also pass between screens as a Parcelable. Getters return fields
 * as read, and the unit settings getter never returns null.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user, as the passport service describes it; every field is null while nobody is
 * signed in.
 */
public class Account implements Parcelable {

    private String uid;
    private UnitConfigInfo unitConfigInfo;
    private String puid;
    private String fid;
    private String name;
    private String pic;
    /** 1 for an account whose use is limited by its school. */
    private int restricted;
    /** The copyright level the account may see. */
    private int copyRight;
    /**
     * Starts at -1, meaning unknown. Gson keeps that value when the JSON has no sex, because
     * Account has a no-arg constructor.
     */
    private int sex = -1;
    private String roleid;
    private String phone;
    private String email;
    private int fidios;

    public Account() {
    }

    /**
     * The parcel holds only uid, puid, fid, name, pic, sex, phone and email, in that order; every
     * other field comes back at its default.
     */
    protected Account(Parcel in) {
        uid = in.readString();
        puid = in.readString();
        fid = in.readString();
        name = in.readString();
        pic = in.readString();
        sex = in.readInt();
        phone = in.readString();
        email = in.readString();
    }

    public String getRoleid() {
        return roleid;
    }

    public UnitConfigInfo getUnitConfigInfo() {
        // A missing unitConfigInfo yields a new empty one on each call, and it is not stored, so
        // its mirror is null.
        return unitConfigInfo == null ? new UnitConfigInfo() : unitConfigInfo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public int getFidios() {
        return fidios;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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
    /**
     * 1 male, 0 female, anything else unknown.
     */
    public int getSex() {
        return sex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write in exactly the order the Parcel constructor reads.
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(fid);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeInt(sex);
        dest.writeString(phone);
        dest.writeString(email);
    }

    /**
     * Lets Android rebuild an Account from a Parcel through the protected constructor.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
