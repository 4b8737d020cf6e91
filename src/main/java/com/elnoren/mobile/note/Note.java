package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note of the user's: its id, title and text.
 */
public class Note implements Parcelable {

    private String cid;
    private String title;
    private String content;

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    protected Note(Parcel in) {
        cid = in.readString();
        title = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
