/*
 * Holds a column name and the value that DbManager.update writes to it.
 */
package com.selnevio.core.xutils.common.util;

public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
