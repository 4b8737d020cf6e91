package com.elnoren.mobile.login;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down whole seconds on the main thread and tells its listener at each step.
 */
public class CountdownHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownListener countdownListener;
    private int seconds;
    private int step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds -= step;
            if (seconds <= 0) {
                countdownListener.onFinish();
            } else {
                countdownListener.onTick(seconds);
                handler.postDelayed(this, step * 1000L);
            }
        }
    };

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    /**
     * Starts from the given seconds, stepping by the given seconds.
     */
    public void start(int seconds, int step) {
        handler.removeCallbacks(tick);
        this.seconds = seconds;
        this.step = step;
        countdownListener.onStart();
        countdownListener.onTick(seconds);
        handler.postDelayed(tick, step * 1000L);
    }

    /**
     * Stops a running countdown without calling the listener again.
     */
    public void cancel() {
        handler.removeCallbacks(tick);
    }

    public interface CountdownListener {
        void onStart();

        void onTick(int seconds);

        void onFinish();
    }
}
