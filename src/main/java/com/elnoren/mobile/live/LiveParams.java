package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parameters of a live class the backend gives: its stream, video id, title, and whether it
 * is a YunShi (RkLive) live (isYunShi 1).
 */
public class LiveParams implements Parcelable {

    private String streamName;
    private String vdoid;
    private String liveTitle;
    private int isYunShi;

    public LiveParams() {
    }

    protected LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        liveTitle = in.readString();
        isYunShi = in.readInt();
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public int getIsYunShi() {
        return isYunShi;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(liveTitle);
        dest.writeInt(isYunShi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel in) {
            return new LiveParams(in);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };
}
