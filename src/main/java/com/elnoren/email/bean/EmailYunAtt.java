/*
 * A Parcelable holder for a cloud file attached to a mail, so it can be written into a Parcel and
 * rebuilt from one. The Parcel constructor reads the three strings in exactly the order
 * writeToParcel writes them. Changing one order without the other swaps the fields.
 */
package com.elnoren.email.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud disk file attached to a mail: its name, size and the remote id it is fetched by.
 */
public class EmailYunAtt implements Parcelable {

    private String attachName;
    private String attachSize;
    private String remoteURl;

    public EmailYunAtt() {
    }

    protected EmailYunAtt(Parcel in) {
        attachName = in.readString();
        attachSize = in.readString();
        remoteURl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachName);
        dest.writeString(attachSize);
        dest.writeString(remoteURl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances; newArray supplies typed
     * arrays when a list of them is read.
     */
    public static final Creator<EmailYunAtt> CREATOR = new Creator<EmailYunAtt>() {
        @Override
        public EmailYunAtt createFromParcel(Parcel in) {
            return new EmailYunAtt(in);
        }

        @Override
        public EmailYunAtt[] newArray(int size) {
            return new EmailYunAtt[size];
        }
    };

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public void setAttachSize(String attachSize) {
        this.attachSize = attachSize;
    }

    public void setRemoteURl(String remoteURl) {
        this.remoteURl = remoteURl;
    }
}
