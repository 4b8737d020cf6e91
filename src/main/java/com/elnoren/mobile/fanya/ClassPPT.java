/*
 * Parcelable record of a courseware entry: its id, title, share type, sort order and a folder
 * flag. The parcel constructor reads the fields in exactly the order writeToParcel writes them:
 * long, string, int, double, int. Adding or reordering a field means changing both, or unparcelled
 * objects get shifted values.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A courseware file or folder of a course's teaching plan.
 */
public class ClassPPT implements Parcelable {

    private long aid;
    private String title;
    private int shareType;
    private double sort;
    // 1 for a folder
    private int isFolder;

    /**
     * Leaves every field at its default: zero, a null title, and not a folder.
     */
    public ClassPPT() {
    }

    /**
     * Must mirror writeToParcel field for field.
     */
    protected ClassPPT(Parcel in) {
        aid = in.readLong();
        title = in.readString();
        shareType = in.readInt();
        sort = in.readDouble();
        isFolder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(aid);
        dest.writeString(title);
        dest.writeInt(shareType);
        dest.writeDouble(sort);
        dest.writeInt(isFolder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassPPT> CREATOR = new Creator<ClassPPT>() {
        @Override
        public ClassPPT createFromParcel(Parcel in) {
            return new ClassPPT(in);
        }

        @Override
        public ClassPPT[] newArray(int size) {
            return new ClassPPT[size];
        }
    };

    public long getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public double getSort() {
        return sort;
    }

    /**
     * Only the value 1 counts as a folder. 0 or any other value is a file.
     */
    public boolean isFolder() {
        return isFolder == 1;
    }
}
