package com.android.common.utils;

import android.os.SystemClock;

public class CommonUtils {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * @return true when this click comes less than 500 ms after the last one that was let through.
     */
    public static synchronized boolean isFastClick() {
        return isFastClick(MIN_CLICK_INTERVAL);
    }

    /**
     * @return true when this click comes less than interval ms after the last one let through.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
