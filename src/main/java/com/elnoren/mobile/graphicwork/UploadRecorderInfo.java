/*
 * Serializable holder for one recording to upload: the audio file path, a display name and its
 * length, each behind a plain getter and setter.
 */
package com.elnoren.mobile.graphicwork;

import java.io.Serializable;

/**
 * A recording to upload: its file, name and length in seconds.
 */
public class UploadRecorderInfo implements Serializable {

    private String audioPath;
    private String audioName;
    /**
     * Counted in seconds. TimeFormatter.format multiplies by 1000 itself, so this value is passed
     * to it unchanged.
     */
    private long audioLegth;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public long getAudioLegth() {
        return audioLegth;
    }

    public void setAudioLegth(long audioLegth) {
        this.audioLegth = audioLegth;
    }
}
