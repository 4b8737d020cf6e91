/*
 * Holds a shared clock-in card (title, clock-in date, icon address, user, department, uid and a
 * key) that travels as a Parcelable. Its only constructor reads the seven strings from a parcel,
 * so outside subclasses and the package an instance comes only through CREATOR, and the getters
 * only read.
 */
package com.elnoren.mobile.wifi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天中分享的考勤卡片：某人某天的打卡记录
 */
public class AttWifiCard implements Parcelable {
    private String title;
    private String clockinDate;
    private String iconUrl;
    private String user;
    private String deptId;
    private String uid;
    private String md5key;

    /**
     * The seven reads must keep the order of the writes in writeToParcel; two strings swapped
     * would still parse but land in the wrong fields.
     */
    protected AttWifiCard(Parcel in) {
        title = in.readString();
        clockinDate = in.readString();
        iconUrl = in.readString();
        user = in.readString();
        deptId = in.readString();
        uid = in.readString();
        md5key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the parcel constructor reads, title first and md5key last.
        dest.writeString(title);
        dest.writeString(clockinDate);
        dest.writeString(iconUrl);
        dest.writeString(user);
        dest.writeString(deptId);
        dest.writeString(uid);
        dest.writeString(md5key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild the card from a parcel.
     */
    public static final Creator<AttWifiCard> CREATOR = new Creator<AttWifiCard>() {
        @Override
        public AttWifiCard createFromParcel(Parcel in) {
            return new AttWifiCard(in);
        }

        @Override
        public AttWifiCard[] newArray(int size) {
            return new AttWifiCard[size];
        }
    };

    public String getTitle() { return title; }
    public String getClockinDate() { return clockinDate; }
    public String getIconUrl() { return iconUrl; }
    public String getUser() { return user; }
    public String getDeptId() { return deptId; }
    public String getUid() { return uid; }
    public String getMd5key() { return md5key; }
}
