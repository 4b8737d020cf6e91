/*
 * Bean with a getter and setter per field, except seriesId, which can only be set; it holds
 * whatever the caller fills in and does no checks.
 */
package com.elnoren.mobile.player.web.model;

import com.elnoren.videoplayer.model.ClarityItem;

import java.util.List;

/**
 * One video of a series: its name, its mp4 URL, its clarities and its subtitle.
 */
public class VideoSeriesItem {

    private String videoName;
    private String videoUrl;
    private String seriesId;
    private String subtitleUrl;
    /**
     * Stored and returned by reference, so changes to the list are seen by every holder; null
     * until set.
     */
    private List<ClarityItem> clarityList;

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public List<ClarityItem> getClarityList() {
        return clarityList;
    }

    public void setClarityList(List<ClarityItem> clarityList) {
        this.clarityList = clarityList;
    }
}
