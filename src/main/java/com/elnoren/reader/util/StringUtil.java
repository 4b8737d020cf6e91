/*
 * Null-tolerant checks on strings and objects.
 */
package com.elnoren.reader.util;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * Both null, or equal.
     */
    public static boolean isEqual(Object a, Object b) {
        // Uses a's equals, so two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }
}
