/*
 * Emptiness checks for strings and collections that accept null, so callers need not test for null
 * first.
 */
package com.elnoren.library.util;

import java.util.Collection;

public class CollectionStringUtils {

    public static boolean isEmpty(String s) {
        // A blank string such as " " has length 1, so it does not count as empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** As hasItems. */
    public static boolean isNotEmpty(Collection<?> collection) {
        return hasItems(collection);
    }

    public static boolean hasItems(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
