/*
 * Carries one class group between screens as a Parcelable: its id, name, row type and student
 * count. writeToParcel and the Parcel constructor must keep the same field order: long, string,
 * int, int. toString gives the group name, or an empty string for a null name, so the object can
 * label list or dialog rows directly.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of a class: type 1 is the groups' title row, type 2 the "not grouped" entry (id 0).
 */
public class ClassManageGroup implements Parcelable {

    private long groupId;
    private String groupName;
    private int type;
    private int groupStudentCount;

    public ClassManageGroup() {
    }

    /**
     * Reads back in write order; a mismatch would read bytes as the wrong type and throw off every
     * later field.
     */
    protected ClassManageGroup(Parcel in) {
        groupId = in.readLong();
        groupName = in.readString();
        type = in.readInt();
        groupStudentCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(groupName);
        dest.writeInt(type);
        dest.writeInt(groupStudentCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassManageGroup> CREATOR = new Creator<ClassManageGroup>() {
        @Override
        public ClassManageGroup createFromParcel(Parcel in) {
            return new ClassManageGroup(in);
        }

        @Override
        public ClassManageGroup[] newArray(int size) {
            return new ClassManageGroup[size];
        }
    };

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupStudentCount() {
        return groupStudentCount;
    }

    public void setGroupStudentCount(int groupStudentCount) {
        this.groupStudentCount = groupStudentCount;
    }

    @Override
    public String toString() {
        // Never returns null, so callers can use the result as a label without a check.
        return groupName == null ? "" : groupName;
    }
}
