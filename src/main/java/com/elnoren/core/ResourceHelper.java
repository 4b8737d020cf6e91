package com.elnoren.core;

import android.content.Context;

/**
 * Looks a resource up by its type and name.
 */
public class ResourceHelper {

    public static int a(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
