package com.selnevio.core.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A list row whose last child is a menu that shows when the row is opened (swiped left) and hides
 * when it is closed (swiped right).
 */
public class SwipeItemLayout extends LinearLayout {
    private boolean open;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View menu() {
        return getChildAt(getChildCount() - 1);
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        open = true;
        menu().setVisibility(VISIBLE);
    }

    public void close() {
        open = false;
        menu().setVisibility(GONE);
    }

    /**
     * Opens or closes the row under a horizontal swipe.
     */
    public static class SwipeTouchListener implements RecyclerView.OnItemTouchListener {
        private final int slop;
        private float downX;
        private SwipeItemLayout row;

        public SwipeTouchListener(Context context) {
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                row = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
            } else if (e.getAction() == MotionEvent.ACTION_UP && row != null) {
                float dx = e.getX() - downX;
                if (dx < -slop) {
                    row.open();
                    return true;
                } else if (dx > slop) {
                    row.close();
                    return true;
                }
            }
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
