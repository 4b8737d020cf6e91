package com.elnoren.mobile.common;

/**
 * Keys and values of the extras the chat, notice and topic screens pass each other.
 */
public class ChatModes {

    /** Where the shown content comes from (an int). */
    public static final String SOURCE_TYPE_KEY = "sourceType";

    /** Comes from a note (an upload's from). */
    public static final int FROM_NOTE = 3;
    /** Comes from a chat (an upload's from). */
    public static final int FROM_CHAT = 1;

    /** Where an attachment or a screen is used: a group topic, a note forwarded, a chat group picked. */
    public static final String EXTRA_FROM = "from";
    public static final int FROM_GROUP = 2;
    public static final int FROM_NOTE_FORWARD = 5;
    public static final int FROM_SELECT_CHAT_GROUP = 6;
    /** How a contacts screen picks (an int). */
    public static final String KEY_SELECT_MODE = "selectMode";
    /** Picking people of the organisation to add as members. */
    public static final int MODE_DEPT_ADD_MEMBER = 5;

    /** What the chat screen is opened for (an int). */
    public static final String KEY_CHAT_MODE = "chatMode";
    /** Picking people from the chats. */
    public static final int MODE_CHAT_PICK_MEMBER = 3;

    /** Picking notes (under KEY_MODE). */
    public static final int MODE_NOTE_SELECT = 7;
    /** A note opened from a schedule (under KEY_MODE). */
    public static final int MODE_SCHEDULE = 8;
    /** How a contacts list is used (an int): MODE_SELECT_MEMBERS or MODE_DEPT. */
    public static final String KEY_MODE = "mode";
    /** The same extra as KEY_MODE, under the name the editors and pickers use. */
    public static final String EXTRA_MODE = KEY_MODE;
    public static final int MODE_SELECT_MEMBERS = 1;
    public static final int MODE_DEPT = 2;
    /** A chat about a class of a course (under KEY_MODE, with "clazzData"). */
    public static final int MODE_CLASS = 8;

    /** What the person picker is for (an int): ACTION_CREATE_CHAT or ACTION_ADD_MEMBER. */
    public static final String KEY_ACTION_TYPE = "actionType";
    public static final int ACTION_CREATE_CHAT = 1;
    public static final int ACTION_ADD_MEMBER = 2;

    /** What a contacts picker picks (an int). */
    public static final String KEY_CHOOSE_TYPE = "chooseType";
    public static final int CHOOSE_TYPE_ADD_MEMBER = 1;
    public static final int CHOOSE_TYPE_DEPT = 2;

    /** Picking the group's new owner (under KEY_MODE). */
    public static final int MODE_SELECT_NEW_OWNER = 8;
}
