/*
 * A Parcelable value for one playable source of a video: a type code that ExtendVideoPlayer.setUp
 * matches against its default clarity, the URL it plays, and a label that ListVideoPlayer shows in
 * its list rows.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One clarity of a video: its type ("HD", "SD", "MD"), URL and name.
 */
public class ClarityItem implements Parcelable {

    private String type;
    private String url;
    private String clarityString;

    public ClarityItem() {
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them (type, url, clarityString); if
     * the two orders differ, the fields swap on the way back.
     */
    protected ClarityItem(Parcel in) {
        type = in.readString();
        url = in.readString();
        clarityString = in.readString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClarityString() {
        return clarityString;
    }

    public void setClarityString(String clarityString) {
        this.clarityString = clarityString;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(clarityString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers such as VideoAddress's readTypedList use this to rebuild each item.
     */
    public static final Creator<ClarityItem> CREATOR = new Creator<ClarityItem>() {
        @Override
        public ClarityItem createFromParcel(Parcel in) {
            return new ClarityItem(in);
        }

        @Override
        public ClarityItem[] newArray(int size) {
            return new ClarityItem[size];
        }
    };
}
