package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parameters of a live class the backend gives: its stream, video id, title, and whether it
 * is a YunShi (RkLive) live (isYunShi 1); for watching, the viewer page, the stream's pull
 * address, the host's puid, the course and the chat room (-2, -1 or Integer.MIN_VALUE: none).
 */
public class LiveParams implements Parcelable {

    private String streamName;
    private String vdoid;
    private String liveTitle;
    private String liveIntroduce;
    private int isYunShi;
    private String viewerUrl;
    private PullUrl pullUrl;
    private DownUrl downUrl;
    private long puid;
    private String courseId;
    private int chatRoomId;

    public LiveParams() {
    }

    protected LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        liveTitle = in.readString();
        liveIntroduce = in.readString();
        isYunShi = in.readInt();
        viewerUrl = in.readString();
        pullUrl = new PullUrl();
        pullUrl.rtmpPullUrl = in.readString();
        downUrl = new DownUrl();
        downUrl.m3u8Url = in.readString();
        puid = in.readLong();
        courseId = in.readString();
        chatRoomId = in.readInt();
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public String getLiveIntroduce() {
        return liveIntroduce;
    }

    public int getIsYunShi() {
        return isYunShi;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    /** The web page that shows the live's chat and documents. */
    public String getViewerUrl() {
        return viewerUrl;
    }

    /** The stream's addresses; empty ones when the backend gave none. */
    public PullUrl getPullUrl() {
        return pullUrl == null ? new PullUrl() : pullUrl;
    }

    /** The recorded live's addresses, for its replay. */
    public DownUrl getDownUrl() {
        return downUrl == null ? new DownUrl() : downUrl;
    }

    /** The puid of the live's host. */
    public long getPuid() {
        return puid;
    }

    public String getCourseId() {
        return courseId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(liveTitle);
        dest.writeString(liveIntroduce);
        dest.writeInt(isYunShi);
        dest.writeString(viewerUrl);
        dest.writeString(getPullUrl().rtmpPullUrl);
        dest.writeString(getDownUrl().m3u8Url);
        dest.writeLong(puid);
        dest.writeString(courseId);
        dest.writeInt(chatRoomId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel in) {
            return new LiveParams(in);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };

    /**
     * Where the live stream is pulled from.
     */
    public static class PullUrl {

        private String rtmpPullUrl;

        public String getRtmpPullUrl() {
            return rtmpPullUrl;
        }
    }

    /**
     * Where the recorded live is played from.
     */
    public static class DownUrl {

        private String m3u8Url;

        public String getM3u8Url() {
            return m3u8Url;
        }
    }
}
