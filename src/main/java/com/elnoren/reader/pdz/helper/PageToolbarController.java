/*
 * Keeps the reader's top and bottom bars shown or hidden as a pair, with the top bar's visibility
 * standing for both. toggle flips the pair. dismiss hides the pair only while the top bar shows
 * and the activity is not finishing.
 */
package com.elnoren.reader.pdz.helper;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the reader's top and bottom bars together.
 */
public class PageToolbarController {
    private final Activity activity;
    private final View topBar;
    private final View bottomBar;

    public PageToolbarController(Activity activity, View topBar, View bottomBar) {
        this.activity = activity;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
    }

    public void toggle() {
        // Only the top bar is checked, so both bars must be changed together through these methods
        // to stay in step.
        if (topBar.getVisibility() == View.VISIBLE) {
            hide();
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    /** Hides the bars when they are showing. */
    public void dismiss() {
        if (topBar.getVisibility() == View.VISIBLE && !activity.isFinishing()) {
            hide();
        }
    }
}
