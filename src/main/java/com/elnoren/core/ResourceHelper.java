package com.elnoren.core;

import android.content.Context;

/**
 * Reads the app's resources.
 */
public class ResourceHelper {

    public static String getString(Context context, int id) {
        return context.getString(id);
    }
}
