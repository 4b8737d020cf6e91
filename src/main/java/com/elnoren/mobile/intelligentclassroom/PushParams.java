/*
 * Carries one push address between components as a Parcelable. The Parcel constructor reads
 * exactly the one string that writeToParcel writes, and CREATOR is what the framework uses to
 * rebuild the object.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a student's screen is pushed to: the classroom screen's address.
 */
public class PushParams implements Parcelable {

    private String pushUrl;

    public String getPushUrl() {
        return pushUrl;
    }

    public PushParams() {
    }

    protected PushParams(Parcel in) {
        pushUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<PushParams> CREATOR = new Creator<PushParams>() {
        @Override
        public PushParams createFromParcel(Parcel in) {
            return new PushParams(in);
        }

        @Override
        public PushParams[] newArray(int size) {
            return new PushParams[size];
        }
    };
}
