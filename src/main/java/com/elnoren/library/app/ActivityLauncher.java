/*
 * Static helpers that start an activity by class with a bundle of extras, either plainly or for a
 * result. A result reaches the caller's onActivityResult under the given request code.
 */
package com.elnoren.library.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens, with extras or for a result.
 */
public class ActivityLauncher {

    /**
     * putExtras copies the bundle's entries into the new intent.
     */
    public static void start(Activity activity, Class<? extends Activity> screen, android.os.Bundle extras) {
        activity.startActivity(new Intent(activity, screen).putExtras(extras));
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** Starts the screen with the extras. */
    public static void startForResult(Activity activity, Class<? extends Activity> screen, android.os.Bundle extras, int requestCode) {
        activity.startActivityForResult(new Intent(activity, screen).putExtras(extras), requestCode);
    }
}
