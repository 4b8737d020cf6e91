package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class Topic implements Parcelable {

    private long id;
    private String title;
    private String uuid;

    public Topic() {
    }

    protected Topic(Parcel in) {
        id = in.readLong();
        title = in.readString();
        uuid = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
