package com.elnoren.library.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts screens with their arguments as extras.
 */
public class ActivityStarter {

    public static void startForResult(Activity activity, Class<? extends Activity> target, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, target);
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
