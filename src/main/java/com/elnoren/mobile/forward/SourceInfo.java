package com.elnoren.mobile.forward;

/**
 * The source of a forward as the forward API takes it: source type, target type (1 group, 2 notebook) and the attachments as JSON.
 */
public class SourceInfo {

    private int source_type;
    private int type;
    private String attachment;

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
