package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked image on the device.
 */
public class ImageItem implements Parcelable {

    private String imagePath;

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }

    protected ImageItem(Parcel in) {
        imagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public String getImagePath() {
        return imagePath;
    }
}
