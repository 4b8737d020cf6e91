/*
 * Looks up a string resource by its id through the context's resources.
 */
package com.elnoren.email.utils;

import android.content.Context;

public class ResourceUtils {
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
