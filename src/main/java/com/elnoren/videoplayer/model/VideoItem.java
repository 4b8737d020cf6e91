package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to play: its name, addresses and subtitle.
 */
public class VideoItem implements Parcelable {

    private String name;
    private VideoAddress address;
    private String subtitleUrl;

    public VideoItem() {
    }

    protected VideoItem(Parcel in) {
        name = in.readString();
        address = in.readParcelable(VideoAddress.class.getClassLoader());
        subtitleUrl = in.readString();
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

    public String getSubtitleUrl() {
        return subtitleUrl;
    }
}
