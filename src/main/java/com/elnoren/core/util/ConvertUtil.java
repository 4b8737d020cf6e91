package com.elnoren.core.util;

/**
 * Small conversions and checks on values.
 */
public class ConvertUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
