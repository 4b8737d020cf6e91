package com.elnoren.mobile.chat.event;

/**
 * Posted each second of a voice call with its running time ("mm:ss").
 */
public class ChatFooterListener {

    private final String time;

    public ChatFooterListener(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
