package com.elnoren.mobile.group;

/**
 * The data of a topic save reply: the saved topic.
 */
public class TopicEditResult {

    private Topic topic;

    public Topic getTopic() {
        return topic;
    }
}
