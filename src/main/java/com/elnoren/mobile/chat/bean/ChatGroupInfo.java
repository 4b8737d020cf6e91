package com.elnoren.mobile.chat.bean;

/**
 * What the app keeps of a chat group beside the IM client: whether its messages are muted.
 */
public class ChatGroupInfo {

    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
