/*
 * Holds what the server returns after a topic is saved: the saved topic, its id, the updated text,
 * images, creation time, device, photo and share link. Only the topic id has a setter. The other
 * fields come from parsing the reply, which TopicPublishTask does with Gson.
 */
package com.elnoren.mobile.group;

import java.util.List;

/**
 * The data of a topic save reply: the saved topic.
 */
public class TopicEditResult {

    private Topic topic;
    private long topicId;
    private String updateText;
    private List<TopicImage> img_data;
    private long create_time;
    private String createrFacility;
    private String photo;
    private String shareUrl;

    public Topic getTopic() {
        return topic;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getUpdateText() {
        return updateText;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public String getPhoto() {
        return photo;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
