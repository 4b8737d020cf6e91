package com.elnoren.mobile.editor.bean;

/**
 * What the rich editor made of a note: its content and a plain description of it.
 */
public class EditorData {

    private String content;
    private String describe;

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
