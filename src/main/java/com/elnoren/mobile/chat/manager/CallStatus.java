package com.elnoren.mobile.chat.manager;

/**
 * Whether a voice or video call is going on.
 */
public class CallStatus {

    private static final CallStatus instance = new CallStatus();

    public boolean isCalling;

    public static CallStatus getInstance() {
        return instance;
    }
}
