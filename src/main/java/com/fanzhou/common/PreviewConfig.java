package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an image preview offers: editing (1 yes) and its options menu (1 shown).
 */
public class PreviewConfig implements Parcelable {

    private int edit;
    private int showOpt;

    public PreviewConfig() {
    }

    protected PreviewConfig(Parcel in) {
        edit = in.readInt();
        showOpt = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(edit);
        dest.writeInt(showOpt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PreviewConfig> CREATOR = new Creator<PreviewConfig>() {
        @Override
        public PreviewConfig createFromParcel(Parcel in) {
            return new PreviewConfig(in);
        }

        @Override
        public PreviewConfig[] newArray(int size) {
            return new PreviewConfig[size];
        }
    };

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }
}
