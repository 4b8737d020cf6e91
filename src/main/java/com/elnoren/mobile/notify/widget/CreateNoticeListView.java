package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

/**
 * The notice editor's list (the editor as header, the quoted notices below); it carries a dragged
 * receiver and tells the drop listener where it fell.
 */
public class CreateNoticeListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private List<View> dragViews;
    private int dragFrom;

    public CreateNoticeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void startDrag(List<View> views, Point screenPoint) {
        dragViews = views;
        int[] at = new int[2];
        getLocationOnScreen(at);
        dragFrom = pointToPosition(screenPoint.x - at[0], screenPoint.y - at[1]);
    }

    /** Fixes the list's height to the given one (mode 1) or lets it wrap its content. */
    public void setHeight(int mode, int height) {
        getLayoutParams().height = mode == 1 ? height : LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragViews != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            dragViews = null;
            if (dropListener != null) {
                dropListener.drop(dragFrom, pointToPosition((int) ev.getX(), (int) ev.getY()));
            }
            return true;
        }
        return dragViews != null || super.onTouchEvent(ev);
    }
}
