package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The floating window of a live screen: it holds one view (the video or the document), can be
 * dragged within the bounds it is given, and reports a tap. Once the live has finished it stays
 * where it is.
 */
class RkDragContainer extends FrameLayout {

    private final FrameLayout contentView;
    private final int touchSlop;
    private DragListener dragListener;
    private boolean liveFinished;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private boolean hasBounds;

    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;

    public RkDragContainer(Context context) {
        this(context, null);
    }

    public RkDragContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RkDragContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        contentView = new FrameLayout(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The layout that holds the floating view.
     */
    public FrameLayout getContentView() {
        return contentView;
    }

    /**
     * Keeps the window's left edge between left and right and its top edge between top and bottom
     * (either may be the larger), in its parent's pixels, and moves it inside them now.
     */
    public void setDragBounds(int right, int top, int left, int bottom) {
        minX = Math.min(left, right);
        maxX = Math.max(left, right);
        minY = Math.min(top, bottom);
        maxY = Math.max(top, bottom);
        hasBounds = true;
        moveTo(getX(), getY());
    }

    public void setLiveFinished(boolean liveFinished) {
        this.liveFinished = liveFinished;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Every touch is handled here, so the view inside (a WebView) does not take the drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging && !liveFinished) {
                    moveTo(downX + dx, downY + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * A tap (or an accessibility click) tells the listener.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (dragListener != null) {
            dragListener.onClick();
        }
        return true;
    }

    private void moveTo(float x, float y) {
        if (!hasBounds) {
            return;
        }
        setX(Math.max(minX, Math.min(maxX, x)));
        setY(Math.max(minY, Math.min(maxY, y)));
    }

    public interface DragListener {
        /** The window was tapped, not dragged. */
        void onClick();
    }
}
