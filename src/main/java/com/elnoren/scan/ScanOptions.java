/*
 * Options for one scan, built with Builder and passed to ScanActivity as a Parcelable. input and
 * choose default to true and continuousScan to false. Because the constructor is private, Builder
 * and CREATOR are the only ways to get an instance.
 */
package com.elnoren.scan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of one scan: whether the "input" and "choose" entries show and whether scanning goes
 * on after a read.
 */
public class ScanOptions implements Parcelable {

    private boolean input = true;
    private boolean choose = true;
    private boolean continuousScan;

    private ScanOptions() {
    }

    public boolean isInput() {
        return input;
    }

    public boolean isChoose() {
        return choose;
    }

    public boolean isContinuousScan() {
        return continuousScan;
    }

    public static class Builder {
        /**
         * The Builder changes one instance, and build returns that same instance, so setters
         * called after build still change the returned options.
         */
        private final ScanOptions options = new ScanOptions();

        public Builder setInput(boolean input) {
            options.input = input;
            return this;
        }

        public Builder setChoose(boolean choose) {
            options.choose = choose;
            return this;
        }

        public Builder setContinuousScan(boolean continuousScan) {
            options.continuousScan = continuousScan;
            return this;
        }

        public ScanOptions build() {
            return options;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go through the parcel as ints 1 or 0; createFromParcel treats only 1 as true
        // and reads them in the same order.
        dest.writeInt(input ? 1 : 0);
        dest.writeInt(choose ? 1 : 0);
        dest.writeInt(continuousScan ? 1 : 0);
    }

    public static final Creator<ScanOptions> CREATOR = new Creator<ScanOptions>() {
        @Override
        public ScanOptions createFromParcel(Parcel in) {
            // Starts from the defaults, but all three fields are then overwritten from the parcel.
            ScanOptions options = new ScanOptions();
            options.input = in.readInt() == 1;
            options.choose = in.readInt() == 1;
            options.continuousScan = in.readInt() == 1;
            return options;
        }

        @Override
        public ScanOptions[] newArray(int size) {
            return new ScanOptions[size];
        }
    };
}
