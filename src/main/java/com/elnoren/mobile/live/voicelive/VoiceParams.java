/*
 * Carries the settings of one voice live session between components as a Parcelable, plus an
 * embedded FunConfig that is kept as a JSON string and decoded on demand. The outer fields are
 * plain strings except audioLiveType, whose values 1 to 3 match the VOICE_*_TYPE constants.
 * Parceling relies on writeToParcel and the Parcel constructor visiting the fields in the same
 * order. VoiceActivity reads this object from an intent extra and reaches course data only through
 * getFunConfigs.
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Parcel;
import android.os.Parcelable;

import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;

public class VoiceParams implements Parcelable {

    public static final String START_VOICE_LIVE = "1";
    public static final String STOP_VOICE_LIVE = "0";

    public static final int VOICE_STREAM_TYPE = 1;
    public static final int VOICE_PLAY_TYPE = 2;
    public static final int VOICE_REPLAY_TYPE = 3;

    /**
     * Held as raw JSON rather than as a FunConfig object; getFunConfigs turns it into one.
     */
    private String funConfig;   //课程功能配置（JSON）
    private String puid;        //发布者puid
    private String liveId;      //直播id
    private String pushUrl;     // 推流地址
    private String status;
    private String streamName;  // 语音回看，流名称
    private String vdoid;       // 录制文件id
    private String mp4Url;      // 语音原文件地址；
    private int audioLiveType;      //语音直播器，1为发起端，2为观众端, 3为语音回看
    private String playUrl;     //拉流地址

    public String getFunConfig() {
        return funConfig;
    }

    public void setFunConfig(String funConfig) {
        this.funConfig = funConfig;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public int getAudioLiveType() {
        return audioLiveType;
    }

    public void setAudioLiveType(int audioLiveType) {
        this.audioLiveType = audioLiveType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }



    public VoiceParams() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten values: nine strings, with one int in ninth place. A field added here must be
     * read at the same position in the Parcel constructor, or every later field shifts into the
     * wrong variable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.funConfig);
        dest.writeString(this.puid);
        dest.writeString(this.liveId);
        dest.writeString(this.pushUrl);
        dest.writeString(this.status);
        dest.writeString(this.streamName);
        dest.writeString(this.vdoid);
        dest.writeString(this.mp4Url);
        dest.writeInt(this.audioLiveType);
        dest.writeString(this.playUrl);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a null string written there comes back as
     * null.
     */
    protected VoiceParams(Parcel in) {
        this.funConfig = in.readString();
        this.puid = in.readString();
        this.liveId = in.readString();
        this.pushUrl = in.readString();
        this.status = in.readString();
        this.streamName = in.readString();
        this.vdoid = in.readString();
        this.mp4Url = in.readString();
        this.audioLiveType = in.readInt();
        this.playUrl = in.readString();
    }

    /**
     * Android uses this field to rebuild instances from a Parcel, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<VoiceParams> CREATOR = new Creator<VoiceParams>() {
        @Override
        public VoiceParams createFromParcel(Parcel source) {
            return new VoiceParams(source);
        }

        @Override
        public VoiceParams[] newArray(int size) {
            return new VoiceParams[size];
        }
    };


    /**
     * Returns null when funConfig is null or empty, otherwise a new FunConfig parsed through
     * JsonHelper. Nothing is cached, so each call parses again, and changes to the returned object
     * are not written back to funConfig.
     */
    public FunConfig getFunConfigs() {
        if (StringUtils3.isEmpty(funConfig)) return null;
        return JsonHelper.getInstance().fromJson(funConfig, FunConfig.class);
    }


    /**
     * VoiceActivity shows the course-library save option only when funTag is 1, and passes
     * iclassuid and courseId when recording the live; classId is not read there.
     */
    public static class FunConfig implements Parcelable {
        private int funTag;
        private String iclassuid;
        private String courseId;
        private String classId;

        public int getFunTag() {
            return funTag;
        }

        public void setFunTag(int funTag) {
            this.funTag = funTag;
        }

        public String getIclassuid() {
            return iclassuid;
        }

        public void setIclassuid(String iclassuid) {
            this.iclassuid = iclassuid;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }


        public FunConfig() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcels the four fields with funTag first; the Parcel constructor below must read them
         * in this same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.funTag);
            dest.writeString(this.iclassuid);
            dest.writeString(this.courseId);
            dest.writeString(this.classId);
        }

        protected FunConfig(Parcel in) {
            this.funTag = in.readInt();
            this.iclassuid = in.readString();
            this.courseId = in.readString();
            this.classId = in.readString();
        }

        public static final Creator<FunConfig> CREATOR = new Creator<FunConfig>() {
            @Override
            public FunConfig createFromParcel(Parcel source) {
                return new FunConfig(source);
            }

            @Override
            public FunConfig[] newArray(int size) {
                return new FunConfig[size];
            }
        };
    }

}
