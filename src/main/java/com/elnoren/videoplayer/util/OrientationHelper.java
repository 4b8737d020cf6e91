package com.elnoren.videoplayer.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * Turns the player's screen between portrait and landscape.
 */
public class OrientationHelper {

    private Activity activity;
    private final View player;
    private boolean enabled = true;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public OrientationHelper(Activity activity, View player) {
        this.activity = activity;
        this.player = player;
    }

    public void toggleOrientation() {
        if (!enabled || activity == null) {
            return;
        }
        screenOrientation = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(screenOrientation);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void release() {
        activity = null;
    }
}
