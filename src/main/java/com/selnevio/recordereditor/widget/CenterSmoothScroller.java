package com.selnevio.recordereditor.widget;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Scrolls a list so that the target row comes to its middle.
 */
public class CenterSmoothScroller extends LinearSmoothScroller {

    public CenterSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
