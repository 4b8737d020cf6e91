/*
 * Holds one forwarded video as a local path, an image URL and a thumbnail URL, and parcels the
 * three strings in a fixed order.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forwarded video: its address (or local path) and cover.
 */
public class ForwardVideoInfo implements Parcelable {

    private String localPath;
    private String imgUrl;
    /**
     * Has a setter but no getter in this class, yet it is still written to and read from the
     * parcel.
     */
    private String thumbnailUrl;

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

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public ForwardVideoInfo() {
    }

    /**
     * Field order must match writeToParcel: localPath, imgUrl, thumbnailUrl. A field added on one
     * side must go into the other at the same position.
     */
    protected ForwardVideoInfo(Parcel in) {
        localPath = in.readString();
        imgUrl = in.readString();
        thumbnailUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(imgUrl);
        // A null string round-trips as null through Parcel, so any of the three may be left unset.
        dest.writeString(thumbnailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardVideoInfo> CREATOR = new Creator<ForwardVideoInfo>() {
        @Override
        public ForwardVideoInfo createFromParcel(Parcel in) {
            return new ForwardVideoInfo(in);
        }

        @Override
        public ForwardVideoInfo[] newArray(int size) {
            return new ForwardVideoInfo[size];
        }
    };
}
