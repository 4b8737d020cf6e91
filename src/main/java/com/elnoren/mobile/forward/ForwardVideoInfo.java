package com.elnoren.mobile.forward;

/**
 * A forwarded video: its address (or local path) and cover.
 */
public class ForwardVideoInfo {

    private String localPath;
    private String imgUrl;
    private String thumbnailUrl;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
