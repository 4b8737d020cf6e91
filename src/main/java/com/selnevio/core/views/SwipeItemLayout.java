/*
 * Shows a row's second child as a hidden menu past the row's right edge and reveals it by
 * scrolling the whole row left by the menu's width. SwipeItemLayout does the layout and the
 * scrolling and keeps an open flag. The nested SwipeTouchListener, added to the RecyclerView,
 * remembers the row under the finger on touch down. On lift it opens or closes that row by how far
 * the finger moved sideways.
 */
package com.selnevio.core.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose second child (the menu, laid out after the row's end) shows when the row is
 * swiped to the start, and hides when it is swiped back.
 */
public class SwipeItemLayout extends FrameLayout {
    /**
     * Set only by open() and close(); it is not updated if the row is scrolled some other way.
     */
    private boolean open;

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int width = right - left;
            // Places the menu just past the row's right edge, so it stays out of sight until the
            // row is scrolled; the first child keeps the FrameLayout layout.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        if (getChildCount() > 1) {
            // Scrolling by exactly the menu's measured width brings its whole width into view;
            // with no menu the row stays as it is and open stays false.
            scrollTo(getChildAt(1).getMeasuredWidth(), 0);
            open = true;
        }
    }

    public void close() {
        scrollTo(0, 0);
        open = false;
    }

    /**
     * Opens a row swiped to the start and closes it when swiped back.
     */
    public static class SwipeTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * The system touch slop in pixels; a shorter sideways move counts as no swipe.
         */
        private final int slop;
        private float downX;
        private SwipeItemLayout touched;

        public SwipeTouchListener(Context context) {
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // Rows that are not SwipeItemLayout give null, so their lift is ignored.
                touched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
            } else if (e.getAction() == MotionEvent.ACTION_UP && touched != null) {
                float dx = e.getX() - downX;
                // Example with slop 8: down at x=300, up at x=250 gives dx=-50, below -8, so the
                // row opens; up at x=305 gives dx=5 and nothing happens. Returning true takes the
                // gesture from the row so its child views do not also see it as a tap.
                if (dx < -slop) {
                    touched.open();
                    return true;
                } else if (dx > slop) {
                    touched.close();
                    return true;
                }
            }
            // Down and move events are never taken, so scrolling and taps reach the list normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
