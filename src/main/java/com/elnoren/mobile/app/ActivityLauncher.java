/*
 * Starts the given intent from the activity; the outcome comes back to that activity's
 * onActivityResult tagged with requestCode.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public class ActivityLauncher {

    public static void launchForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
