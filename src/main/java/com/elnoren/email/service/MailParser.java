package com.elnoren.email.service;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * One mail read from the server, with the UID it has in its folder.
 */
public class MailParser {
    private final MimeMessage message;
    private final String uid;

    public MailParser(MimeMessage message, String uid) {
        this.message = message;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getSubject() throws MessagingException {
        return message.getSubject();
    }

    /** A reply names the mail it answers in its In-Reply-To header. */
    public boolean isReply() throws MessagingException {
        return message.getHeader("In-Reply-To") != null;
    }
}
