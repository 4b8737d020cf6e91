/*
 * One mailbox type whose toString returns its lowercase text value instead of the constant name.
 */
package com.elnoren.email.enums;

public enum MailboxType {
    OUTLOOK("outlook");

    private final String name;

    MailboxType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
