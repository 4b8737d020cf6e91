package com.elnoren.mobile.chat.util;

import com.hyphenate.chat.EMMessage;

/**
 * Messages the app makes itself.
 */
public class ChatMessageUtils {

    /**
     * A group text message telling that the sender has joined; the caller sets sender and group.
     */
    public static EMMessage createMessage() {
        EMMessage message = EMMessage.createTxtSendMessage("我加入了群聊", null);
        message.setChatType(EMMessage.ChatType.GroupChat);
        return message;
    }
}
