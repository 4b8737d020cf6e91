package com.elnoren.email.enums;

/**
 * The folders the mail home can show.
 */
public enum EmailEntry {
    INBOX(0), NOREADBOX(1), STARBOX(2), DRAFTBOX(3), SENTBOX(4), DELETEBOX(5), JUNKBOX(6), MINEFOLDER(7);

    private final int entry;

    EmailEntry(int entry) {
        this.entry = entry;
    }

    public int getEntry() {
        return entry;
    }
}
