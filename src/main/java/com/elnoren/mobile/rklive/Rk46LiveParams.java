/*
 * Holds the backend fields of one live room and is passed between components as a Parcelable.
 * Parceling goes through JsonHelper: writeToParcel writes one JSON string and CREATOR parses it
 * back into a new object. What survives the trip is whatever JsonHelper writes and reads for these
 * fields. A getter-free field such as chapterId matters here only through getTag.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

import com.fanzhou.common.JsonHelper;

/**
 * A newer-kind live or replay, and a chapter's download info, as the backend gives them.
 */
public class Rk46LiveParams implements Parcelable {
    private String courseId;
    private String chapterId;
    private String roomid;
    private String sub_roomid;
    private String topic;
    private String pull_rtmp;
    private String viewer_url;
    private String playback_url;
    private String m3u8_record_url;
    private String offlineUrl;

    public String getCourseId() {
        return courseId;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getSub_roomid() {
        return sub_roomid;
    }

    public String getTopic() {
        return topic;
    }

    public String getPull_rtmp() {
        return pull_rtmp;
    }

    public String getViewer_url() {
        return viewer_url;
    }

    public String getPlayback_url() {
        return playback_url;
    }

    public String getM3u8_record_url() {
        return m3u8_record_url;
    }

    public String getOfflineUrl() {
        return offlineUrl;
    }

    /** The download task's tag, courseId_chapterId. */
    public String getTag() {
        // Uses the same format as RkChapterEntity.getTag, so chapter 34 of course 12 gives "12_34"
        // and matches the same download task. A null id shows as "null" in the tag.
        return courseId + "_" + chapterId;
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

    /**
     * Reads back exactly the one string that writeToParcel wrote. describeContents is 0 because no
     * file descriptors travel.
     */
    public static final Creator<Rk46LiveParams> CREATOR = new Creator<Rk46LiveParams>() {
        @Override
        public Rk46LiveParams createFromParcel(Parcel source) {
            return JsonHelper.getInstance().fromJson(source.readString(), Rk46LiveParams.class);
        }

        @Override
        public Rk46LiveParams[] newArray(int size) {
            return new Rk46LiveParams[size];
        }
    };
}
