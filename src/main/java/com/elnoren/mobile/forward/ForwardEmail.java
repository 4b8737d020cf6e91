/*
 * Holds a mail draft's receivers, subject and text; the subject and text can be set and read, and
 * the receiver array can only be read.
 */
package com.elnoren.mobile.forward;

/**
 * A mail draft of a forwarded source: receivers, subject and text.
 */
public class ForwardEmail {

    /**
     * getAddressRecievers returns this array itself, so a caller's changes to it reach the draft.
     */
    private String[] addressRecievers;
    private String subject;
    private String content;

    public String[] getAddressRecievers() {
        return addressRecievers;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
