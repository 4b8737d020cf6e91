package com.elnoren.core;

import android.content.Context;

/**
 * The application's context, for code that has no screen at hand.
 */
public class StringResources {

    private static Context context;

    public static void init(Context context) {
        StringResources.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }
}
