package com.elnoren.mobile.attachment;

import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;

/**
 * Something attached to a message, notice or topic. The type says which of the att_ fields holds
 * it; 25 is a web page (att_web), 18 a cloud disk file, 38 a cloud folder, 26 a voice, 29 a video.
 */
public class Attachment {

    private int attachmentType;
    private AttWebPage att_web;
    private AttRedPacket att_red_packet;
    private AttCloudDiskFile att_clouddisk;
    private CloudDiskFile1 att_cloudFolder;
    private AttVoice att_voice;
    private AttVideo att_video;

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

    public AttCloudDiskFile getAtt_clouddisk() {
        return att_clouddisk;
    }

    public CloudDiskFile1 getAtt_cloudFolder() {
        return att_cloudFolder;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }
}
