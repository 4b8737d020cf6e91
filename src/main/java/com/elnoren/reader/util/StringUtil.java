package com.elnoren.reader.util;

public class StringUtil {

    /**
     * Both null, or equal.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
