package com.elnoren.mobile.notify.event;

import android.view.View;

import java.util.List;

/**
 * A receiver starts to be dragged: the screen it is on, where, and the views that move.
 */
public class StartDragEvent {

    private final Object source;
    private final int dragX;
    private final int dragY;
    private final List<View> dragViews;

    public StartDragEvent(Object source, int dragX, int dragY, List<View> dragViews) {
        this.source = source;
        this.dragX = dragX;
        this.dragY = dragY;
        this.dragViews = dragViews;
    }

    public Object getSource() {
        return source;
    }

    public int getDragX() {
        return dragX;
    }

    public int getDragY() {
        return dragY;
    }

    public List<View> getDragViews() {
        return dragViews;
    }
}
