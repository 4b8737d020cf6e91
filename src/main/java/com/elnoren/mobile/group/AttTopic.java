package com.elnoren.mobile.group;

/**
 * A group topic attached to a message: its title, text and share page.
 */
public class AttTopic {

    private String title;
    private String content;
    private String shareUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
