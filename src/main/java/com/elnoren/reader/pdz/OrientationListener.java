/*
 * Maps each sensor angle update to a layout orientation for the page list and forwards it to the
 * callback, even when it equals the last one.
 */
package com.elnoren.reader.pdz;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.OrientationEventListener;

/**
 * Turns the device angle into the page orientation: landscape pages horizontally.
 */
public class OrientationListener extends OrientationEventListener {

    public interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }

    private OrientationCallback callback;

    public OrientationListener(Context context) {
        super(context);
    }

    public void setOrientationCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN || callback == null) {
            return;
        }
        // Only angles strictly between 60 and 120, or between 240 and 300, count as landscape: 90
        // gives HORIZONTAL, while 60, 0 or 180 give VERTICAL.
        boolean landscape = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300);
        callback.onOrientationChanged(landscape ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }
}
