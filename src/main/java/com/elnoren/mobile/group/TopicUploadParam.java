/*
 * Collects the values for one topic publish or edit request. TopicPublishTask reads them in
 * buildForm and sends each non-null string as a form field; the edit task also sends topicId and
 * maxW. Unset string fields are left out of the form. The int fields are sent even when unset, as
 * "0".
 */
package com.elnoren.mobile.group;

import com.fanzhou.common.ImageItem;

import java.util.List;

/**
 * What a new or edited topic sends: group ids, author, uuid, text, images and attachments.
 */
public class TopicUploadParam {

    /**
     * Sent as the "circleId" field.
     */
    private String circleId;
    /**
     * Sent under the name "bbsid".
     */
    private String groupBBSId;
    private String puid;
    private String uid;
    /**
     * Only the edit task sends this, as "topicId".
     */
    private String topicId;
    /**
     * Sent as "maxW" on edits only; being an int, it goes out even when it was never set.
     */
    private int maxW;
    private String uuid;
    private String tags;
    private String title;
    private String content;
    /**
     * The picked images as ImageItem objects; buildForm does not put this list into the form.
     */
    private List<ImageItem> files;
    /**
     * The string sent as the "img" field.
     */
    private String filesUrl;
    private String folderId;
    /**
     * Sent as the "attachment" field when not null.
     */
    private String attachment;
    private int remind;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public int getMaxW() {
        return maxW;
    }

    public void setMaxW(int maxW) {
        this.maxW = maxW;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ImageItem> getFiles() {
        return files;
    }

    public void setFiles(List<ImageItem> files) {
        this.files = files;
    }

    public String getFilesUrl() {
        return filesUrl;
    }

    public void setFilesUrl(String filesUrl) {
        this.filesUrl = filesUrl;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }
}
