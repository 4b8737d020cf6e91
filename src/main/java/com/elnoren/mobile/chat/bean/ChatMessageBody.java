package com.elnoren.mobile.chat.bean;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;

/**
 * One message to send to a chat: its body (text or image) and its type.
 */
public class ChatMessageBody {

    private EMMessageBody messageBody;
    private EMMessage.Type type;

    public EMMessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(EMMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    public EMMessage.Type getType() {
        return type;
    }

    public void setType(EMMessage.Type type) {
        this.type = type;
    }
}
