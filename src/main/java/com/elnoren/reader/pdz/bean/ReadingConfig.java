/*
 * One shared instance holds the reader's page scale. Screen size and status bar height are read
 * again from the system resources on every call.
 */
package com.elnoren.reader.pdz.bean;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The reader's screen size and page scale.
 */
public class ReadingConfig {
    private static final ReadingConfig INSTANCE = new ReadingConfig();

    /**
     * The current scale starts at 1, and the saved scale stays 0 until it is set.
     */
    private float currentScale = 1f;
    private float savedScale;
    private int notchHeight;

    public static ReadingConfig getInstance() {
        return INSTANCE;
    }

    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The height comes from the platform dimen looked up by name; if the platform has none,
        // the result is 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    public float getSavedScale() {
        return savedScale;
    }

    public void setSavedScale(float savedScale) {
        this.savedScale = savedScale;
    }

    public void setNotchHeight(int notchHeight) {
        this.notchHeight = notchHeight;
    }
}
