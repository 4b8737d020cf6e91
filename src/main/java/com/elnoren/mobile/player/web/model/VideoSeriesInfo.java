package com.elnoren.mobile.player.web.model;

/**
 * A series of web videos: its title, id, whether it may be downloaded and where playing starts.
 */
public class VideoSeriesInfo {

    private String title;
    private String seriesid;
    private boolean canDownLoad;
    private int playPosition;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public void setCanDownLoad(boolean canDownLoad) {
        this.canDownLoad = canDownLoad;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }
}
