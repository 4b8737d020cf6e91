package com.fanzhou.util;

import android.content.Context;

public class StatusBarUtils {

    /**
     * The height of the status bar in pixels, from the system's dimension; 0 if it has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
