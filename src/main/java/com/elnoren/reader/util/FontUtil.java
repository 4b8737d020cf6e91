package com.elnoren.reader.util;

public class FontUtil {

    /** Text levels run from 0 (smallest) to 6; the middle one is the default. */
    public static int getDefaultTextLevel() {
        return 3;
    }
}
