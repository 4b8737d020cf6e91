package com.elnoren.mobile.attachment;

/**
 * An attachment waiting to be uploaded, with the id of what it belongs to (a note's cid, say),
 * where it comes from (ChatModes) and whether it is uploaded (1) or not (0).
 */
public class UploadAttachment {

    private Attachment attachment;
    private int isUploaded;
    private String id;
    private int from;
    private int attachmentType;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }
}
