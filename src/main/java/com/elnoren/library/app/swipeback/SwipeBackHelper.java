package com.elnoren.library.app.swipeback;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Swipe back state of one activity: a swipe that starts at the left edge and moves right by a
 * third of the screen width closes the screen, unless it is switched off or the checker vetoes it.
 */
public class SwipeBackHelper {

    private static final Map<Activity, SwipeBackHelper> helpers = new WeakHashMap<>();

    private final Activity activity;
    private boolean enabled = true;
    private SwipeBackChecker checker;
    private boolean tracking;
    private float downX;
    private float downY;

    private SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public static synchronized SwipeBackHelper get(Activity activity) {
        SwipeBackHelper helper = helpers.get(activity);
        if (helper == null) {
            helper = new SwipeBackHelper(activity);
            helpers.put(activity, helper);
        }
        return helper;
    }

    public static synchronized void remove(Activity activity) {
        helpers.remove(activity);
    }

    public SwipeBackHelper setSwipeBackEnable(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SwipeBackHelper setSwipeBackChecker(SwipeBackChecker checker) {
        this.checker = checker;
        return this;
    }

    /**
     * @return true when the event ends a swipe that closes the screen.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = downX <= 24 * density;
                return false;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                int width = activity.getResources().getDisplayMetrics().widthPixels;
                boolean close = dx > width / 3f && dx > dy && (checker == null || !checker.isSwipeBackDisabled());
                return close && (checker == null || !checker.onSwipeBack());
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
            default:
                return false;
        }
    }
}
