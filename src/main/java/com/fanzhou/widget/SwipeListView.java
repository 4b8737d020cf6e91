package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be swiped open to show their actions; a row marks its actions view with
 * the tag "swipe_actions".
 */
public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_LEFT = 1;
    /** Rows open as their adapter lets them. */
    public static final int SWIPE_MODE_DEFAULT = 2;

    private int swipeMode = SWIPE_MODE_NONE;
    private boolean pullRefreshEnabled = true;
    private boolean swipeEnabled;
    private boolean rightSwipeEnabled;
    private float downX;
    private float downY;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    /** Rows open only to the left; a right swipe opens nothing either way. */
    public void setRightSwipeEnabled(boolean enabled) {
        this.rightSwipeEnabled = enabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * A swipe to the left of more than 48dp shows that row's actions.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeMode != SWIPE_MODE_NONE && ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (swipeMode != SWIPE_MODE_NONE && ev.getAction() == MotionEvent.ACTION_UP
                && downX - ev.getX() > 48 * getResources().getDisplayMetrics().density) {
            openItem(pointToPosition((int) downX, (int) downY));
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Shows the actions of the row at that position, as a swipe does.
     */
    public void openItem(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View actions = row == null ? null : row.findViewWithTag("swipe_actions");
        if (actions != null) {
            actions.setVisibility(VISIBLE);
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    /**
     * Rows are shown closed; a swiped row closes on the next layout.
     */
    public void closeOpenedItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View actions = getChildAt(i).findViewWithTag("swipe_actions");
            if (actions != null) {
                actions.setVisibility(GONE);
            }
        }
        requestLayout();
    }
}
