/*
 * Plain holder of a note's title, content, describe text and attachment list, with a getter and
 * setter for each. It has no checks, so any field may be null.
 */
package com.elnoren.mobile.editor.bean;

/**
 * What the rich editor made of a note: its content and a plain description of it.
 */
public class EditorData {

    private String title;
    private String content;
    private String describe;
    /**
     * The attachment list is carried as a single string, not as a list of objects.
     */
    private String attachmentListStr;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttachmentListStr() {
        return attachmentListStr;
    }

    public void setAttachmentListStr(String attachmentListStr) {
        this.attachmentListStr = attachmentListStr;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
