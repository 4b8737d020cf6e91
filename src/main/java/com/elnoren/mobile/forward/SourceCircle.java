package com.elnoren.mobile.forward;

/**
 * A group a topic is forwarded to, with the topic's uuid.
 */
public class SourceCircle {

    private String circleId;
    private String uuid;

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
