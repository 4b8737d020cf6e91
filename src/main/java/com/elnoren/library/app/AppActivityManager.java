/*
 * A singleton of lifecycle callbacks that keeps live activities in a list whose last entry is the
 * most recently resumed one. Created activities are appended, resumed ones move to the end, and
 * destroyed ones are removed. Call register once with the Application before activities are
 * tracked.
 */
package com.elnoren.library.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in start order, so the top one can be found and all can be
 * closed.
 */
public class AppActivityManager implements Application.ActivityLifecycleCallbacks {

    private static final AppActivityManager instance = new AppActivityManager();

    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    public static AppActivityManager getInstance() {
        return instance;
    }

    public void register(Application application) {
        this.application = application;
        // Clearing drops any activities left over from an earlier registration.
        activities.clear();
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public Activity getTopActivity() {
        // Null when no activity is tracked.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public boolean contains(Class<? extends Activity> activityClass) {
        for (Activity activity : activities) {
            // Finishing activities are skipped, so one that is already closing does not count as
            // present.
            if (activityClass.isInstance(activity) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void finishAll() {
        // Iterates over a copy, so that removals from the list while finishing cannot disturb the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed screen is the top one.
        if (activities.remove(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
