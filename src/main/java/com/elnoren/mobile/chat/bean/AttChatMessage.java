package com.elnoren.mobile.chat.bean;

/**
 * A chat message attached to a card: the conversation's name and the message text.
 */
public class AttChatMessage {

    private String conversationName;
    private String messageContent;

    public String getConversationName() {
        return conversationName;
    }

    public String getMessageContent() {
        return messageContent;
    }
}
