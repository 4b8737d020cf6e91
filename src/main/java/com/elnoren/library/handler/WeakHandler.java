package com.elnoren.library.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its activity weakly, so pending messages do not keep a closed
 * screen alive.
 */
public class WeakHandler extends Handler {

    protected final WeakReference<Activity> activityRef;

    public WeakHandler(Activity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }
}
