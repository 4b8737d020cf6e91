package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses of a video, one per clarity.
 */
public class VideoAddress implements Parcelable {

    private List<ClarityItem> carityList = new ArrayList<>();

    public VideoAddress() {
    }

    protected VideoAddress(Parcel in) {
        carityList = in.createTypedArrayList(ClarityItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(carityList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoAddress> CREATOR = new Creator<VideoAddress>() {
        @Override
        public VideoAddress createFromParcel(Parcel in) {
            return new VideoAddress(in);
        }

        @Override
        public VideoAddress[] newArray(int size) {
            return new VideoAddress[size];
        }
    };

    public List<ClarityItem> getCarityList() {
        return carityList;
    }

    public void setCarityList(List<ClarityItem> carityList) {
        this.carityList = carityList;
    }
}
