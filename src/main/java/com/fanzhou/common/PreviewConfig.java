/*
 * Preview options held as three ints. They can be set on a bean and carried in an ImageItem's
 * parcel or by serialization. writeToParcel and the Parcel constructor handle the ints in the same
 * order: edit, showOpt, replace.
 */
package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an image preview may offer: edit 1 allows editing, showOpt 1 shows the options (save).
 */
public class PreviewConfig implements Parcelable, java.io.Serializable {

    private int edit;
    private int showOpt;
    private int replace;

    public PreviewConfig() {
    }

    /**
     * The order here must match writeToParcel, or the values land in the wrong fields.
     */
    protected PreviewConfig(Parcel in) {
        edit = in.readInt();
        showOpt = in.readInt();
        replace = in.readInt();
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }

    public void setReplace(int replace) {
        this.replace = replace;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(edit);
        dest.writeInt(showOpt);
        dest.writeInt(replace);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used when ImageItem reads its config with readParcelable.
     */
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
}
