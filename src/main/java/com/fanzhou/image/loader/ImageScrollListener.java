/*
 * Sets the shared pause flag whenever the list's scroll state changes; loaders check that flag to
 * decide whether to hold off.
 */
package com.fanzhou.image.loader;

import android.widget.AbsListView;

/**
 * Pauses image loading while a list scrolls (pauseOnScroll) or flings (pauseOnFling).
 */
public class ImageScrollListener implements AbsListView.OnScrollListener {

    private final ImageLoadManager manager;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public ImageScrollListener(ImageLoadManager manager, boolean pauseOnScroll, boolean pauseOnFling) {
        this.manager = manager;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A finger drag pauses only if pauseOnScroll is set, and a fling pauses only if
        // pauseOnFling is set.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            manager.setPaused(pauseOnScroll);
        } else if (scrollState == SCROLL_STATE_FLING) {
            manager.setPaused(pauseOnFling);
        } else {
            // Idle, and any other state, always resumes loading.
            manager.setPaused(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
