/*
 * Holds the result code, message, invite code and cls2dbcurl of a course QR code reply, with
 * getters only, and carries it between components as a Parcelable. The parcel constructor reads
 * the four fields in the order writeToParcel writes them.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course's QR code reply.
 */
public class CourseQrCode implements Parcelable {

    /**
     * There are no setters; outside the parcel constructor no shown code sets these, so a no-arg
     * instance keeps 0 and nulls.
     */
    private int result;
    private String msg;
    private String invitecode;
    private String cls2dbcurl;

    public CourseQrCode() {
    }

    /**
     * The order has to match writeToParcel (one int, then three strings); reordering one side
     * shifts every later field.
     */
    protected CourseQrCode(Parcel in) {
        result = in.readInt();
        msg = in.readString();
        invitecode = in.readString();
        cls2dbcurl = in.readString();
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public String getCls2dbcurl() {
        return cls2dbcurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeString(msg);
        dest.writeString(invitecode);
        dest.writeString(cls2dbcurl);
    }

    /**
     * Parcelable requires this field to rebuild instances and arrays from a parcel.
     */
    public static final Creator<CourseQrCode> CREATOR = new Creator<CourseQrCode>() {
        @Override
        public CourseQrCode createFromParcel(Parcel in) {
            return new CourseQrCode(in);
        }

        @Override
        public CourseQrCode[] newArray(int size) {
            return new CourseQrCode[size];
        }
    };
}
