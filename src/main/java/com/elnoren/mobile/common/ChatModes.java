package com.elnoren.mobile.common;

/**
 * Keys shared by chat and the screens it opens.
 */
public class ChatModes {
    // the kind of source an image or message comes from
    public static final String SOURCE_TYPE_KEY = "sourceType";
}
