/*
 * Bundles the arguments a topic screen needs. The group, topic and origin are fixed at
 * construction, while the two s_ ids can be set afterwards and have no getters here.
 */
package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;

/**
 * The group and topic a topic screen opens, and where it was opened from.
 */
public class TopicArgsBean {

    private final Group group;
    private final Topic topic;
    /**
     * An origin code chosen by the caller; this class only keeps it.
     */
    private final int from;
    private String s_circleId;
    private String s_topicId;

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

    public void setS_circleId(String s_circleId) {
        this.s_circleId = s_circleId;
    }

    public void setS_topicId(String s_topicId) {
        this.s_topicId = s_topicId;
    }
}
