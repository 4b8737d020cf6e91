package com.elnoren.mobile.chat;

/**
 * A course shared in a chat (attachment type 15), of a type and an activity type.
 */
public class AttChatCourse {

    private int type;
    private int atype;

    public int getType() {
        return type;
    }

    public int getAtype() {
        return atype;
    }

    /** The live (type 4) it stands for. */
    private com.elnoren.mobile.live.LiveParams liveParams;

    public com.elnoren.mobile.live.LiveParams getLiveParams() {
        return liveParams;
    }
}
