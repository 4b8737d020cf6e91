package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parameters of a live class the backend gives: its stream, video id, title, and whether it
 * is a YunShi (RkLive) live (isYunShi 1); the streamer's puid, the chat room (-2, -1 or
 * Integer.MIN_VALUE: none), the viewer page of a YunShi live and the address to pull the stream.
 */
public class LiveParams implements Parcelable {

    private String streamName;
    private String vdoid;
    private String liveTitle;
    private int isYunShi;
    private String puid;
    private int chatRoomId;
    private String viewerUrl;
    private PullUrl pullUrl;

    public LiveParams() {
    }

    protected LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        liveTitle = in.readString();
        isYunShi = in.readInt();
        puid = in.readString();
        chatRoomId = in.readInt();
        viewerUrl = in.readString();
        String rtmpPullUrl = in.readString();
        if (rtmpPullUrl != null) {
            pullUrl = new PullUrl();
            pullUrl.rtmpPullUrl = rtmpPullUrl;
        }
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

    public int getIsYunShi() {
        return isYunShi;
    }

    public String getPuid() {
        return puid;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    public PullUrl getPullUrl() {
        return pullUrl;
    }

    /**
     * Where players pull the live stream from.
     */
    public static class PullUrl {

        private String rtmpPullUrl;

        public String getRtmpPullUrl() {
            return rtmpPullUrl;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(liveTitle);
        dest.writeInt(isYunShi);
        dest.writeString(puid);
        dest.writeInt(chatRoomId);
        dest.writeString(viewerUrl);
        dest.writeString(pullUrl == null ? null : pullUrl.rtmpPullUrl);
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
}
