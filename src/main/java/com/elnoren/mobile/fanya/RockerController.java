package com.elnoren.mobile.fanya;

import android.os.Handler;
import android.os.Looper;

/**
 * Debounces rocker moves: the callback set last runs once the rocker rests for DELAY ms, unless
 * cleared first.
 */
public class RockerController {

    private static final long DELAY = 300;
    private static final RockerController instance = new RockerController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public static RockerController getInstance() {
        return instance;
    }

    public void clear() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public void stop() {
        clear();
    }

    public void setCallback(final RockerCallback callback) {
        clear();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                callback.onFinished(0);
            }
        };
        handler.postDelayed(pending, DELAY);
    }

    public interface RockerCallback {
        void onFinished(int direction);
    }
}
