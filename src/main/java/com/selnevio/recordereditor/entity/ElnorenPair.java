/*
 * Holds two immutable strings and carries them between components as a Parcelable. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them, first and then
 * second, so changing one order without the other swaps the values.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment of a voice note: the play time it is at (first) and its text (second).
 */
public class ElnorenPair implements Parcelable {
    public final String first;
    public final String second;

    public ElnorenPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Either string may be null, because Parcel's writeString and readString carry null through.
     */
    protected ElnorenPair(Parcel in) {
        first = in.readString();
        second = in.readString();
    }

    public static final Creator<ElnorenPair> CREATOR = new Creator<ElnorenPair>() {
        @Override
        public ElnorenPair createFromParcel(Parcel in) {
            return new ElnorenPair(in);
        }

        @Override
        public ElnorenPair[] newArray(int size) {
            return new ElnorenPair[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
    }
}
