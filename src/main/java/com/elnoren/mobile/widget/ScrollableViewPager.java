/*
 * Exposes a positive switch for swiping on top of the parent pager's no-scroll flag.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.group.ui.NoScrollViewPager;

/**
 * A pager whose swiping can be turned off.
 */
public class ScrollableViewPager extends NoScrollViewPager {

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inverts the meaning: setScrollable(true) calls setNoScroll(false).
     */
    public void setScrollable(boolean scrollable) {
        setNoScroll(!scrollable);
    }
}
