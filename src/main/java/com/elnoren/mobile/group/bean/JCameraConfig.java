/*
 * Holds the settings a camera screen is started with and lets them travel between components as a
 * Parcelable. Callers either use the setters or fill a JCameraConfigBuilder, whose methods write
 * straight into one instance that build returns. The Parcel constructor reads the fields in the
 * exact order writeToParcel writes them. The boolean travels as an int and the nested crop
 * settings as a Serializable.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * How the camera screen runs: where it saves, how many photos, how long a video, what it may do.
 */
public class JCameraConfig implements Parcelable {

    private String imageHome;
    private String videoHome;
    private int maxImage;
    private int duration;
    private int status;
    /**
     * Set only through the builder's setMultiple: 1 when several photos are taken in one go, 0 for
     * one. It has no setter of its own.
     */
    private int cptureType;
    /**
     * Has no setter here, so outside a Parcel round trip it keeps its default of false.
     */
    private boolean videoNeedCompress;
    private String singleOptMessage;
    private CutImageConfig cutImageConfig;

    public JCameraConfig() {
    }

    public String getImageHome() {
        return imageHome;
    }

    public void setImageHome(String imageHome) {
        this.imageHome = imageHome;
    }

    public String getVideoHome() {
        return videoHome;
    }

    public void setVideoHome(String videoHome) {
        this.videoHome = videoHome;
    }

    public int getMaxImage() {
        return maxImage;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCptureType() {
        return cptureType;
    }

    public boolean isVideoNeedCompress() {
        return videoNeedCompress;
    }

    public String getSingleOptMessage() {
        return singleOptMessage;
    }

    public CutImageConfig getCutImageConfig() {
        return cutImageConfig;
    }

    public void setCutImageConfig(CutImageConfig cutImageConfig) {
        this.cutImageConfig = cutImageConfig;
    }

    /**
     * The crop asked after a quick capture: its aspect and, for a square, its largest side.
     */
    public static class CutImageConfig implements Serializable {
        public int aspectX;
        public int aspectY;
        public int maxPx;
    }

    protected JCameraConfig(Parcel in) {
        imageHome = in.readString();
        videoHome = in.readString();
        maxImage = in.readInt();
        duration = in.readInt();
        status = in.readInt();
        cptureType = in.readInt();
        // The boolean travels as an int: 1 reads back as true and anything else as false, matching
        // the 1/0 written in writeToParcel.
        videoNeedCompress = in.readInt() == 1;
        singleOptMessage = in.readString();
        // Read as a Serializable because CutImageConfig is not Parcelable; a null written by
        // writeToParcel comes back as null.
        cutImageConfig = (CutImageConfig) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageHome);
        dest.writeString(videoHome);
        dest.writeInt(maxImage);
        dest.writeInt(duration);
        dest.writeInt(status);
        dest.writeInt(cptureType);
        dest.writeInt(videoNeedCompress ? 1 : 0);
        dest.writeString(singleOptMessage);
        dest.writeSerializable(cutImageConfig);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JCameraConfig> CREATOR = new Creator<JCameraConfig>() {
        @Override
        public JCameraConfig createFromParcel(Parcel in) {
            return new JCameraConfig(in);
        }

        @Override
        public JCameraConfig[] newArray(int size) {
            return new JCameraConfig[size];
        }
    };

    /**
     * Each setter writes into the same config object, so build hands out that one instance.
     */
    public static class JCameraConfigBuilder {

        private final JCameraConfig config = new JCameraConfig();

        public void setMaxCount(int maxCount) {
            config.maxImage = maxCount;
        }

        /** Several photos in one go rather than one. */
        public void setMultiple(boolean multiple) {
            config.cptureType = multiple ? 1 : 0;
        }

        public void setDisableMode(int mode) {
            config.status = mode;
        }

        public void setDisableTip(String tip) {
            config.singleOptMessage = tip;
        }

        /**
         * Returns no copy: building twice gives the same object, and a later setter call still
         * changes what was built.
         */
        public JCameraConfig build() {
            return config;
        }
    }
}
