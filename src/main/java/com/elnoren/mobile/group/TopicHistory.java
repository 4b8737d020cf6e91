package com.elnoren.mobile.group;

/**
 * An unsent topic draft of one user in one group: title, content, image paths (JSON array) and
 * attachments (JSON).
 */
public class TopicHistory {

    private String uid;
    private String groupId;
    private String groupBBSId;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The images as the plain editor keeps them: paths joined by ';'. */
    public String getSelectImg() {
        return images;
    }

    public void setSelectImg(String selectImg) {
        this.images = selectImg;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }
}
