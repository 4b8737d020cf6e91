package com.elnoren.study.contacts.event;

/**
 * Posted when the shown user's details arrive; carries the user's sex (1 male, 0 female).
 */
public class CurrentUserEvent {

    private final int sex;

    public CurrentUserEvent(int sex) {
        this.sex = sex;
    }

    public int getSex() {
        return sex;
    }
}
