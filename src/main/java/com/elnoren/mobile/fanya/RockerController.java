package com.elnoren.mobile.fanya;

import android.os.Handler;
import android.os.Looper;

/**
 * Settles the rocker's moves: a direction counts once the rocker has stayed on it for a moment,
 * so a sweep across several directions sends one move, not many. stop() (re)starts the wait,
 * clear() drops a pending one; the callback runs on the main thread with the number of direction
 * changes the wait absorbed.
 */
public class RockerController {

    private static final long SETTLE_MS = 300;

    private static final RockerController instance = new RockerController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RockerCallback callback;
    private int changes;

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            RockerCallback cb = callback;
            int count = changes;
            callback = null;
            changes = 0;
            if (cb != null) {
                cb.onFinished(count);
            }
        }
    };

    public static RockerController getInstance() {
        return instance;
    }

    public void clear() {
        handler.removeCallbacks(finishTask);
        callback = null;
        changes = 0;
    }

    public void stop() {
        changes++;
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, SETTLE_MS);
    }

    public void setCallback(RockerCallback callback) {
        this.callback = callback;
    }

    public interface RockerCallback {
        void onFinished(int changes);
    }
}
