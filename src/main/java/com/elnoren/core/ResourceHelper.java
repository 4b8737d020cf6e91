package com.elnoren.core;

import android.content.Context;

/**
 * Reads the app's resources: a string, or an id looked up by its type and name.
 */
public class ResourceHelper {

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }
}
