package com.elnoren.mobile.study.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The permission to draw over other apps (the floating audio player needs it).
 */
public class OverlayPermissionUtil {

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the settings screen of the action for this app.
     */
    public static void requestPermission(Activity activity, String action) {
        activity.startActivity(new Intent(action, Uri.parse("package:" + activity.getPackageName())));
    }
}
