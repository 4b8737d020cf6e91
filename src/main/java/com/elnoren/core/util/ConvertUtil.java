/*
 * Null-tolerant helpers that test a string for emptiness and parse an int that falls back to 0.
 */
package com.elnoren.core.util;

/**
 * Small conversions and checks on values.
 */
public class ConvertUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** 转换失败时返回0 */
    public static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            // The text is trimmed first, so " 42 " gives 42, while "4.2" or "abc" gives 0.
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
