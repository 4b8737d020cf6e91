package com.elnoren.mobile.live;

/**
 * How the live video is laid out: NORMAL above the chat area, LARGE over the whole screen.
 */
public enum WindowStyle {
    NORMAL,
    LARGE
}
