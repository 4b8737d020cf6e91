package com.elnoren.mobile.attachment;

import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.note.bean.AttWebPage;

/**
 * Something attached to a message, notice or topic. The type says which of the att_ fields holds
 * it; 25 is a web page (att_web).
 */
public class Attachment {

    private int attachmentType;
    private AttWebPage att_web;
    private AttRedPacket att_red_packet;

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public void setAtt_web(AttWebPage att_web) {
        this.att_web = att_web;
    }

    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }
}
