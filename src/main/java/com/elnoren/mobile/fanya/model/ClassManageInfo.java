/*
 * Carries a class's management settings as a Parcelable: the name, the invite code and its image,
 * the int flags, the student count and the list of ClassManageGroup. The Parcel constructor reads
 * the fields in the same order writeToParcel writes them, ending with the group list. That list is
 * nested through ClassManageGroup.CREATOR. Setters exist only for the invite-code, review and
 * retire flags; every other field has a getter only.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A class as its teacher manages it: name, invite code, the three settings (1 on), the teacher's
 * rights (1 allowed), its student count and groups.
 */
public class ClassManageInfo implements Parcelable {

    private String clazzName;
    private String clsInviteCode;
    private String clsInviteCodeImg;
    private int enableInvitecode;
    private int review;
    private int isretire;
    private int alertClazzDetail;
    private int addStudentBycouseSet;
    private int studentCount;
    /**
     * Can be null after unparceling if null was written, so check it before iterating.
     */
    private List<ClassManageGroup> group;

    public ClassManageInfo() {
    }

    protected ClassManageInfo(Parcel in) {
        clazzName = in.readString();
        clsInviteCode = in.readString();
        clsInviteCodeImg = in.readString();
        enableInvitecode = in.readInt();
        review = in.readInt();
        isretire = in.readInt();
        alertClazzDetail = in.readInt();
        addStudentBycouseSet = in.readInt();
        studentCount = in.readInt();
        // createTypedArrayList matches writeTypedList below: a null list written there comes back
        // as null, and an empty one as an empty list.
        group = in.createTypedArrayList(ClassManageGroup.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clazzName);
        dest.writeString(clsInviteCode);
        dest.writeString(clsInviteCodeImg);
        dest.writeInt(enableInvitecode);
        dest.writeInt(review);
        dest.writeInt(isretire);
        dest.writeInt(alertClazzDetail);
        dest.writeInt(addStudentBycouseSet);
        dest.writeInt(studentCount);
        // Must stay last, to match the read order in the Parcel constructor. Each group is written
        // by its own writeToParcel.
        dest.writeTypedList(group);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassManageInfo> CREATOR = new Creator<ClassManageInfo>() {
        @Override
        public ClassManageInfo createFromParcel(Parcel in) {
            return new ClassManageInfo(in);
        }

        @Override
        public ClassManageInfo[] newArray(int size) {
            return new ClassManageInfo[size];
        }
    };

    public String getClazzName() {
        return clazzName;
    }

    public String getClsInviteCode() {
        return clsInviteCode;
    }

    public String getClsInviteCodeImg() {
        return clsInviteCodeImg;
    }

    public int getEnableInvitecode() {
        return enableInvitecode;
    }

    public void setEnableInvitecode(int enableInvitecode) {
        this.enableInvitecode = enableInvitecode;
    }

    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public int getIsretire() {
        return isretire;
    }

    public void setIsretire(int isretire) {
        this.isretire = isretire;
    }

    public int getAlertClazzDetail() {
        return alertClazzDetail;
    }

    public int getAddStudentBycouseSet() {
        return addStudentBycouseSet;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public List<ClassManageGroup> getGroup() {
        return group;
    }
}
