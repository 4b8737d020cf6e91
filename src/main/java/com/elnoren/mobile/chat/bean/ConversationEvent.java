package com.elnoren.mobile.chat.bean;

/**
 * A change to a conversation (type 1: it is gone), posted on the event bus.
 */
public class ConversationEvent {

    private final int type;
    private final String conversationId;

    public ConversationEvent(int type, String conversationId) {
        this.type = type;
        this.conversationId = conversationId;
    }

    public int getType() {
        return type;
    }

    public String getConversationId() {
        return conversationId;
    }
}
