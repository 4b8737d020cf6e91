/*
 * Tells whether a context is an activity that is already finishing; other contexts give false.
 */
package com.elnoren.email.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityUtils {
    public static boolean isFinishing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
