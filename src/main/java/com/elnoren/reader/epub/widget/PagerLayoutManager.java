/*
 * A LinearLayoutManager whose scrolling on both axes can be switched off and on; while it is off,
 * the RecyclerView neither drags nor flings.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A linear layout manager whose scrolling can be turned off (while a mark is made).
 */
public class PagerLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public PagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Scrolling is allowed only when it is enabled and the layout's orientation permits it, so
        // enabling it never adds a second axis.
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
