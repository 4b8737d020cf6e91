/*
 * Carries a room's course, chapter and share parameter between screens by turning the whole object
 * into JSON. writeToParcel writes one string, and CREATOR reads that string back into a new
 * object, so the JSON helper alone decides which fields travel.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

import com.fanzhou.common.JsonHelper;

/**
 * The room of a newer-kind live or replay: its course, chapter and what sharing it sends.
 */
public class RkParams implements Parcelable {
    private String courseId;
    private String chapterId;
    private String shareParams;

    public String getCourseId() {
        return courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getShareParams() {
        return shareParams;
    }

    /** Travels as its JSON text. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonHelper.getInstance().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RkParams> CREATOR = new Creator<RkParams>() {
        @Override
        public RkParams createFromParcel(Parcel source) {
            // Reads exactly the one string writeToParcel wrote; any other value added to the
            // parcel must be read here in the same order.
            return JsonHelper.getInstance().fromJson(source.readString(), RkParams.class);
        }

        @Override
        public RkParams[] newArray(int size) {
            return new RkParams[size];
        }
    };
}
