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

    /** Picking people to add to a chat group (under KEY_MODE). */
    public static final int MODE_GROUP_MEMBER = 9;
    /** A face-to-face group's invite code (under KEY_MODE). */
    public static final int MODE_FACE_TO_FACE = 10;
    /** A red packet sent with a note (under EXTRA_MODE). */
    public static final int MODE_NOTEBOOK = 11;
    /** A red packet sent with a group topic (under EXTRA_MODE). */
    public static final int MODE_GROUP = 12;

    /** What the notice editor is opened for (an int, under EXTRA_FROM_TYPE or ID). */
    public static final String EXTRA_FROM_TYPE = EXTRA_FROM;
    public static final String ID = EXTRA_FROM_TYPE;
    public static final int TYPE_SEND = 20;
    public static final int TYPE_FORWARD = 21;
    public static final int FROM_FORWARD = TYPE_FORWARD;
    public static final int TYPE_REPLY = 22;
    public static final int TYPE_REPLY_ALL = 23;
    public static final int REPLY_ALL = TYPE_REPLY_ALL;
    public static final int REPLY_QUOTE = 24;
    public static final int TYPE_EDIT_NOTICE = 25;
    public static final int EDIT_SENT = 26;
    public static final int TYPE_DRAFT = 27;
    public static final int MODE_EDIT_DRAFT = 28;
    public static final int MODE_LOCAL_DRAFT = 29;
    public static final int MODE_PUBLISH = 30;
    public static final int TYPE_TOPIC = 31;
    public static final int TYPE_SELECTED_PERSONS = 32;
    public static final int TYPE_COURSE_NOTICE = 33;
    public static final int TYPE_CLASS_NOTICE = 34;
    public static final int TYPE_COURSE_CLASS_NOTICE = 35;
    public static final int TYPE_COURSE_WORK = 36;
    public static final int TYPE_WORK = 37;
    public static final int TYPE_CORRECTION = 38;
    public static final int TYPE_GROUP = 39;
    public static final int MODE_APPROVE_NOTICE = 40;
    public static final int MODE_FOCUS_CONTENT = 41;

    /** How the notice editor shows (an int): UI_FLAG_NO_RECEIVER hides the receivers. */
    public static final String EXTRA_UI_FLAG = "uiFlag";
    public static final int UI_FLAG_NO_RECEIVER = 1;
    public static final int MODE_WITHOUT_RECEIVER = UI_FLAG_NO_RECEIVER;
    public static final int MODE_PICTURE = 2;
    public static final int MODE_NOTE = 3;

    /** Picking chat groups / a red packet (under EXTRA_MODE). */
    public static final int MODE_SELECT_CHAT_GROUP = FROM_SELECT_CHAT_GROUP;
    public static final int MODE_RED_PACKET = 11;

    /** What a contacts picker is opened for (an int): picking notice receivers or departments. */
    public static final String EXTRA_CONTACTS_MODE = "contactsMode";
    public static final int CONTACTS_MODE_NOTICE = 1;
    public static final int CONTACTS_MODE_DEPT = 2;

    /** The pickers the receiver screens open are told they pick receivers (under EXTRA_CHAT_MODE or EXTRA_MODE). */
    public static final String EXTRA_CHAT_MODE = KEY_CHAT_MODE;
    public static final int MODE_NOTICE_SELECT = 12;
    public static final int MODE_NOTICE_SEARCH = 13;
    public static final int MODE_SELECT_RECEIVER = MODE_NOTICE_SELECT;
    public static final int MODE_SEARCH_RECEIVER = MODE_NOTICE_SEARCH;
}
