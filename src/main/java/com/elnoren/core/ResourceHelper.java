package com.elnoren.core;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class ResourceHelper {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }
}
