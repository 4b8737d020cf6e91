/*
 * Describes a contact entry that travels between screens as a Parcelable and is stored as JSON by
 * ContactGroupStore. That store treats gid, uid and puid together as one filing of a person in a
 * group. The name shown for the entry falls back from name to phone to email.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person in the contacts: a user (uid), or one typed in by hand (uid "-1", type 2 phone or 3
 * email).
 */
public class ContactPersonInfo implements Parcelable {

    /**
     * Compared as text by ContactGroupStore, where two null uids count as equal.
     */
    private String uid;
    private String name;
    private String phone;
    private String email;
    private int type;
    private int manager;
    private int memberType;
    private String pic;
    private String schoolname;
    private String dept;
    private String puid;
    private int sex;
    private String fid;
    /**
     * The group this entry is filed under; ContactGroupStore looks groups up and matches entries
     * by it.
     */
    private int gid;
    private long attentionTime;
    private String classId;

    /**
     * Used by Gson and by callers; fields stay at Java defaults, so gid is 0 and every string is
     * null.
     */
    public ContactPersonInfo() {
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both.
     */
    protected ContactPersonInfo(Parcel in) {
        uid = in.readString();
        name = in.readString();
        phone = in.readString();
        email = in.readString();
        type = in.readInt();
        pic = in.readString();
        schoolname = in.readString();
        dept = in.readString();
        puid = in.readString();
        fid = in.readString();
        classId = in.readString();
        gid = in.readInt();
        manager = in.readInt();
        sex = in.readInt();
        memberType = in.readInt();
        attentionTime = in.readLong();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setAttentionTime(long attentionTime) {
        this.attentionTime = attentionTime;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    /**
     * The name shown for the person: the name, else the phone or email typed in.
     */
    public String getShowName(android.content.Context context) {
        // The context is not used, and the result is the same as toString.
        return toString();
    }

    @Override
    public String toString() {
        // Name wins, then phone, then email. With name and phone both null the result is the
        // email, and it is null when all three are null.
        return name == null ? (phone != null ? phone : email) : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the strings uid through classId first, then the ints gid, manager, sex and
     * memberType, and last attentionTime as a long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeInt(type);
        dest.writeString(pic);
        dest.writeString(schoolname);
        dest.writeString(dept);
        dest.writeString(puid);
        dest.writeString(fid);
        dest.writeString(classId);
        dest.writeInt(gid);
        dest.writeInt(manager);
        dest.writeInt(sex);
        dest.writeInt(memberType);
        dest.writeLong(attentionTime);
    }

    /**
     * Lets Android rebuild entries from a Parcel through the protected constructor.
     */
    public static final Creator<ContactPersonInfo> CREATOR = new Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel in) {
            return new ContactPersonInfo(in);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };

    /** 5 for a group's owner, else 0. */
    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public int getMemberType() {
        return memberType;
    }
}
