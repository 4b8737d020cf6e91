/*
 * Runs a one-shot countdown on a TextView through a Handler on the main looper. startCountDown
 * builds a Runnable that reposts itself and keeps it in the static tick field. Each run shows the
 * next number and schedules the next run one second later. finish hides the view and calls the
 * listener registered beforehand. All state is static, so a new start cancels the pending tick of
 * the previous countdown.
 */
package com.selnevio.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.selnevio.recordereditor.callback.RecorderCallback;

/**
 * The countdown before a recording: 3, 2, 1 on the view, one a second, each number growing in;
 * then the view hides and the listener is told. Skipping ends it at once.
 */
public class ViewAnimUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static RecorderCallback countDownListener;
    private static Runnable tick;

    public static void setCountDownListener(RecorderCallback listener) {
        countDownListener = listener;
    }

    public static void startCountDown(final TextView view) {
        final int[] count = {3};
        handler.removeCallbacks(tick);
        tick = new Runnable() {
            @Override
            public void run() {
                // After showing 3, 2 and 1, the fourth run, about three seconds in, finds 0 and
                // finishes instead of reposting.
                if (count[0] == 0) {
                    finish(view);
                    return;
                }
                view.setText(String.valueOf(count[0]--));
                ScaleAnimation grow = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                grow.setDuration(500);
                view.startAnimation(grow);
                handler.postDelayed(this, 1000);
            }
        };
        view.setVisibility(View.VISIBLE);
        tick.run();
    }

    public static void skipCountDown(TextView view) {
        handler.removeCallbacks(tick);
        finish(view);
    }

    private static void finish(TextView view) {
        tick = null;
        view.clearAnimation();
        view.setVisibility(View.GONE);
        if (countDownListener != null) {
            RecorderCallback listener = countDownListener;
            // The listener is cleared before onComplete, so each setCountDownListener call
            // produces at most one callback; a skip after completion does not call it again.
            countDownListener = null;
            listener.onComplete();
        }
    }
}
