package com.elnoren.mobile.event;

/**
 * A voice recording started (true) or ended (false) on the notice editor.
 */
public class RecordStateEvent {

    private final boolean state;

    public RecordStateEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
