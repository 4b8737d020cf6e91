/*
 * Carries a red packet's id across a Parcel. writeToParcel writes the id, and the protected
 * constructor reads it back in the same position. Any new field must be written and read in the
 * same order in both places.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A red packet sent as an attachment.
 */
public class AttRedPacket implements Parcelable {

    private String id;

    public AttRedPacket() {
    }

    protected AttRedPacket(Parcel in) {
        // Must mirror writeToParcel; reads the one string written there.
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttRedPacket> CREATOR = new Creator<AttRedPacket>() {
        @Override
        public AttRedPacket createFromParcel(Parcel in) {
            return new AttRedPacket(in);
        }

        @Override
        public AttRedPacket[] newArray(int size) {
            return new AttRedPacket[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
