package com.elnoren.mobile.chat;

/**
 * A course shared in a chat (attachment type 15), of a type and an activity type.
 */
public class AttChatCourse {

    private int type;
    private int atype;
    private com.elnoren.mobile.live.LiveParams liveParams;

    public int getType() {
        return type;
    }

    public int getAtype() {
        return atype;
    }

    /** The live class, for a course of type 4. */
    public com.elnoren.mobile.live.LiveParams getLiveParams() {
        return liveParams;
    }
}
