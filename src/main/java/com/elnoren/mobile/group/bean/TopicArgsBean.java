package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;

/**
 * The group and topic a topic screen opens, and where it was opened from.
 */
public class TopicArgsBean {

    private final Group group;
    private final Topic topic;
    private final int from;

    public TopicArgsBean(Group group, Topic topic, int from) {
        this.group = group;
        this.topic = topic;
        this.from = from;
    }

    public Group getGroup() {
        return group;
    }

    public Topic getTopic() {
        return topic;
    }

    public int getFrom() {
        return from;
    }
}
