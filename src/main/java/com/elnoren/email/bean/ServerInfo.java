package com.elnoren.email.bean;

/**
 * A stored mail account with its server settings: IMAP host and the plain and SSL ports.
 */
public class ServerInfo extends User {
    private int imapPort = 143;
    private int imapsPort = 993;

    public int getImapPort() {
        return imapPort;
    }

    public void setImapPort(int imapPort) {
        this.imapPort = imapPort;
    }

    public int getImapsPort() {
        return imapsPort;
    }

    public void setImapsPort(int imapsPort) {
        this.imapsPort = imapsPort;
    }
}
