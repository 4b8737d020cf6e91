/*
 * Returns a new random (version 4) UUID string.
 */
package com.elnoren.reader.util;

import java.util.UUID;

public class UuidUtil {

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }
}
