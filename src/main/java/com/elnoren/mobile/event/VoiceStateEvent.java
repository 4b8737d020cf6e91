package com.elnoren.mobile.event;

/**
 * Whether a screen shows its voice recorder.
 */
public class VoiceStateEvent {

    private final boolean visible;

    public VoiceStateEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
