package com.elnoren.mobile.anhuishengtushuguan.wxapi;

/**
 * What a link shared to WeChat, moments or QQ shows: title, text, thumbnail (an address or a
 * drawable name) and the link.
 */
public class WXShareBean {

    private String titleText;
    private String withText;
    private String withMedia;
    private String withTargetUrl;

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getWithText() {
        return withText;
    }

    public void setWithText(String withText) {
        this.withText = withText;
    }

    public String getWithMedia() {
        return withMedia;
    }

    public void setWithMedia(String withMedia) {
        this.withMedia = withMedia;
    }

    public String getWithTargetUrl() {
        return withTargetUrl;
    }

    public void setWithTargetUrl(String withTargetUrl) {
        this.withTargetUrl = withTargetUrl;
    }
}
