package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A list row whose options on the right are shown by swiping it left, while it is slideable.
 */
public class ViewSwipeListItem extends HorizontalScrollView {

    private boolean slideable = true;

    public ViewSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
        if (!slideable) {
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        return slideable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        return slideable && super.onTouchEvent(ev);
    }
}
