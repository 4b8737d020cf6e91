package com.elnoren.mobile.common;

/**
 * Keys and values of the extras the chat, notice and topic screens pass each other.
 */
public class ChatModes {

    /** Where the shown content comes from (an int). */
    public static final String SOURCE_TYPE_KEY = "sourceType";

    /** How a contacts screen picks (an int). */
    public static final String KEY_SELECT_MODE = "selectMode";
    /** Picking people of the organisation to add as members. */
    public static final int MODE_DEPT_ADD_MEMBER = 5;

    /** What the chat screen is opened for (an int). */
    public static final String KEY_CHAT_MODE = "chatMode";
    /** Picking people from the chats. */
    public static final int MODE_CHAT_PICK_MEMBER = 3;

    /** What a picking screen is opened for (an int). */
    public static final String KEY_MODE = "mode";
    /** Picking notes. */
    public static final int MODE_NOTE_SELECT = 7;
}
