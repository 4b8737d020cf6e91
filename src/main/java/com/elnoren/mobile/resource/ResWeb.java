/*
 * Holder for a web link resource that only has setters: the four texts and toolbarType are filled
 * in here and have no getters.
 */
package com.elnoren.mobile.resource;

/**
 * A web link resource: title, logo, text and address.
 */
public class ResWeb {

    private String resTitle;
    private String resLogo;
    private String resContent;
    private String resUrl;
    /**
     * 0 until set.
     */
    private int toolbarType;

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
