package com.elnoren.library.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens for a result.
 */
public class ActivityLauncher {

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
