/*
 * Keeps the last requested orientation and starts in portrait. The sensor listener enabled in the
 * constructor and toggleOrientation both go through setScreenOrientation, which asks the activity
 * only when the value changes. setEnabled(false) makes both paths do nothing without stopping the
 * sensor. release disables the sensor and should be called when the screen goes away.
 */
package com.elnoren.videoplayer.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.elnoren.videoplayer.player.ExtendVideoPlayer;

/**
 * Turns the player's screen between portrait and landscape: on request, and, when the player
 * rotates automatically, as the device turns. Disabled, it leaves the orientation alone.
 */
public class OrientationHelper {

    private final Activity activity;
    private final ExtendVideoPlayer player;
    private final OrientationEventListener sensorListener;
    private boolean enabled = true;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public OrientationHelper(Activity activity, ExtendVideoPlayer player) {
        this.activity = activity;
        this.player = player;
        sensorListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                // Device turns are followed only while enabled and only while the player rotates
                // automatically.
                if (!enabled || !OrientationHelper.this.player.isAutoRotate() || degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // 90 or 270 degrees asks for landscape, and 0 asks for portrait. Angles in the
                // gaps, such as 45, keep the current orientation, so small wobbles near a boundary
                // do not flip it. Both landscape bands request the same landscape constant.
                if ((degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300)) {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (degrees < 30 || degrees > 330) {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
        sensorListener.enable();
    }

    public void toggleOrientation() {
        if (!enabled) {
            return;
        }
        // Flips between the two values; any value other than landscape counts as portrait and
        // turns to landscape.
        setScreenOrientation(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void setScreenOrientation(int orientation) {
        if (orientation != screenOrientation) {
            screenOrientation = orientation;
            activity.setRequestedOrientation(orientation);
        }
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void release() {
        sensorListener.disable();
    }
}
