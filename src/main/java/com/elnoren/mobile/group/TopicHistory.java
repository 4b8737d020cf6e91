package com.elnoren.mobile.group;

/**
 * An unsent topic draft of one user in one group: title, content, image paths (JSON array) and
 * attachments (JSON).
 */
public class TopicHistory {

    private String title;
    private String content;
    private String images;
    private String attachments;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImages() {
        return images;
    }

    public String getAttachments() {
        return attachments;
    }
}
