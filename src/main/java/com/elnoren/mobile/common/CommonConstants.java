package com.elnoren.mobile.common;

/**
 * Keys and values that several screens share.
 */
public class CommonConstants {

    public static final String KEY_NOTE_TYPE = "noteType";

    public static final int NOTE_TYPE_NOTICE = 3;
}
