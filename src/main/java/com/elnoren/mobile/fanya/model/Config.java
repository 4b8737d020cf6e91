package com.elnoren.mobile.fanya.model;

/**
 * A number inside a weight item's subtitle (its key stands in the text), 0 to 1000.
 */
public class Config {

    private String key;
    private String title;
    private int value;
    private transient int index;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
