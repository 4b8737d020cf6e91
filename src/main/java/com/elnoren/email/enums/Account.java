/*
 * Holds one constant, CURRENT, carrying the int value 1 returned by getDefaultValue.
 */
package com.elnoren.email.enums;

public enum Account {
    CURRENT(1);

    private final int defaultValue;

    Account(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }
}
