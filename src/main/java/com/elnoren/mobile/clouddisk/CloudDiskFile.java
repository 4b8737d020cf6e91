/*
 * Carries a name and a file-or-folder flag between Android components as a Parcelable; the parcel
 * holds the name string followed by one byte for the flag.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The older cloud disk item: a name, and whether it is a file or a folder.
 */
public class CloudDiskFile implements Parcelable {

    private String name;
    private boolean isfile;

    public CloudDiskFile(String name, boolean isfile) {
        this.name = name;
        this.isfile = isfile;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would mix up the values. Any non-zero byte reads as a file.
     */
    protected CloudDiskFile(Parcel in) {
        name = in.readString();
        isfile = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public boolean isfile() {
        return isfile;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (isfile ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single instances and arrays from a parcel.
     */
    public static final Creator<CloudDiskFile> CREATOR = new Creator<CloudDiskFile>() {
        @Override
        public CloudDiskFile createFromParcel(Parcel in) {
            return new CloudDiskFile(in);
        }

        @Override
        public CloudDiskFile[] newArray(int size) {
            return new CloudDiskFile[size];
        }
    };
}
