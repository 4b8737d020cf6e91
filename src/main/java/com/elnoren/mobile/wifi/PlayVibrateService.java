/*
 * Vibrates once in a fixed pattern each time it is started and then stops; nothing can bind to it.
 */
package com.elnoren.mobile.wifi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * 签到提醒时震动一次
 */
public class PlayVibrateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Pattern of no delay, 800 ms on, 400 ms off, then 800 ms on; -1 plays it once without
            // repeating.
            vibrator.vibrate(new long[]{0, 800, 400, 800}, -1);
        }
        // Stopping by startId does not stop the service if a newer start has come in meanwhile.
        stopSelf(startId);
        // Not sticky, so the system does not restart it after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
