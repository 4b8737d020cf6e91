/*
 * Carries one CallManager.CallingState from whoever posts a call change to the listeners, which
 * read it through getState.
 */
package com.elnoren.mobile.chat.event;

import com.elnoren.mobile.chat.manager.CallManager;

/**
 * Posted when the voice call's state changes.
 */
public class LiveCallback {

    private final CallManager.CallingState state;

    public LiveCallback(CallManager.CallingState state) {
        this.state = state;
    }

    public CallManager.CallingState getState() {
        return state;
    }
}
