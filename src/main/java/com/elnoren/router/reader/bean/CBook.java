package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book handed to a reader: its ssid and file path.
 */
public class CBook implements Parcelable {
    private String ssid;
    private String path;

    public CBook(String ssid, String path) {
        this.ssid = ssid;
        this.path = path;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(path);
    }

    public static final Creator<CBook> CREATOR = new Creator<CBook>() {
        @Override
        public CBook createFromParcel(Parcel in) {
            return new CBook(in.readString(), in.readString());
        }

        @Override
        public CBook[] newArray(int size) {
            return new CBook[size];
        }
    };
}
