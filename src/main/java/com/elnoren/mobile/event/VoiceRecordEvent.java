package com.elnoren.mobile.event;

/**
 * An unlocked voice recording goes on (true) as the notice editor panel comes back.
 */
public class VoiceRecordEvent {

    private final boolean state;

    public VoiceRecordEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
