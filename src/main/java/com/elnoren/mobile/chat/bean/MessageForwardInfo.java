package com.elnoren.mobile.chat.bean;

import com.elnoren.mobile.attachment.Attachment;

/**
 * A chat message picked for forwarding: its attachment when it goes as one, and its item for the
 * merged page.
 */
public class MessageForwardInfo {

    private String msgId;
    private Attachment attach;
    private MessageForwardItem messageForwardItem;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Attachment getAttach() {
        return attach;
    }

    public void setAttach(Attachment attach) {
        this.attach = attach;
    }

    public MessageForwardItem getMessageForwardItem() {
        return messageForwardItem;
    }

    public void setMessageForwardItem(MessageForwardItem messageForwardItem) {
        this.messageForwardItem = messageForwardItem;
    }
}
