package com.elnoren.library.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts a screen with the bundle as its extras.
 */
public class PageLauncher {

    public static void startForResult(Activity activity, Class<? extends Activity> page, Bundle args, int requestCode) {
        activity.startActivityForResult(new Intent(activity, page).putExtras(args), requestCode);
    }
}
