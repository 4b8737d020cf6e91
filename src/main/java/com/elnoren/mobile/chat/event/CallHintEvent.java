package com.elnoren.mobile.chat.event;

/**
 * A hint over the call screen (shown or hidden).
 */
public class CallHintEvent {

    private final int visibility;
    private final String hint;

    public CallHintEvent(int visibility, String hint) {
        this.visibility = visibility;
        this.hint = hint;
    }

    public int getVisibility() {
        return visibility;
    }

    public String getHint() {
        return hint;
    }
}
