/*
 * Holds one forwarded picture as a local file path and an image URL, and parcels the two strings
 * field by field.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture forwarded: its local file and its address.
 */
public class ForwardPictureInfo implements Parcelable {

    private String localPath;
    private String imgUrl;

    public ForwardPictureInfo() {
    }

    /**
     * Reads in the order writeToParcel writes, localPath then imgUrl. Reordering either side alone
     * would swap the two values.
     */
    protected ForwardPictureInfo(Parcel in) {
        localPath = in.readString();
        imgUrl = in.readString();
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null. Parcel.writeString records null and readString returns null,
        // so an unset field survives the round trip.
        dest.writeString(localPath);
        dest.writeString(imgUrl);
    }

    public static final Creator<ForwardPictureInfo> CREATOR = new Creator<ForwardPictureInfo>() {
        @Override
        public ForwardPictureInfo createFromParcel(Parcel in) {
            return new ForwardPictureInfo(in);
        }

        @Override
        public ForwardPictureInfo[] newArray(int size) {
            return new ForwardPictureInfo[size];
        }
    };
}
