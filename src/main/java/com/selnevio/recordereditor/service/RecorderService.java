package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The recorder's service; screens tell it by broadcast when they start and pause.
 */
public class RecorderService extends Service {
    public static final String ACTION_ACTIVITY_START = "com.selnevio.recordereditor.ACTION_ACTIVITY_START";
    public static final String ACTION_ACTIVITY_PAUSE = "com.selnevio.recordereditor.ACTION_ACTIVITY_PAUSE";
    public static final String ACTION_ACTIVITY_RESUME = "com.selnevio.recordereditor.ACTION_ACTIVITY_RESUME";
    public static final String ACTION_RESUME = ACTION_ACTIVITY_RESUME;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
