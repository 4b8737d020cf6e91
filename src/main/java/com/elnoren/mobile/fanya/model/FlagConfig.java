package com.elnoren.mobile.fanya.model;

/**
 * The on/off switch shown above the weights.
 */
public class FlagConfig {

    private String title;
    private int flag;

    public String getTitle() {
        return title;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
