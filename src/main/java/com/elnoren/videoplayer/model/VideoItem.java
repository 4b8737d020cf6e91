package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to play: its name, its address (URLs by clarity) and an optional subtitle URL.
 */
public class VideoItem implements Parcelable {

    private String name;
    private VideoAddress address;
    private String subtitleUrl;
    private String fileName;

    public VideoItem() {
    }

    protected VideoItem(Parcel in) {
        name = in.readString();
        address = in.readParcelable(VideoAddress.class.getClassLoader());
        subtitleUrl = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VideoAddress getAddress() {
        return address;
    }

    public void setAddress(VideoAddress address) {
        this.address = address;
    }

    /** The name to save the video under; none keeps the name of the target file. */
    public String getFileName() {
        return fileName;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(address, flags);
        dest.writeString(subtitleUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
