package com.elnoren.mobile.common;

/**
 * Keys and values of the extras the chat, notice and topic screens pass each other.
 */
public class ChatModes {

    /** Where the shown content comes from (an int). */
    public static final String SOURCE_TYPE_KEY = "sourceType";

    /** Comes from a note (an upload's from). */
    public static final int FROM_NOTE = 3;
}
