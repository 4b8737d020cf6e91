package com.elnoren.mobile.attachment;

/**
 * A notice sent as an attachment; its tag tells what kind ("homework", ...).
 */
public class AttNotice {

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
