/*
 * Drives an ItemTouchHelper. Rows move only up or down, and they never swipe. Long-press dragging
 * starts only after setDragEnabled(true). Each step of a drag becomes onItemMove with the adapter
 * positions of the dragged row and the row it passes over, and the listener's return value tells
 * the helper whether the move took.
 */
package com.elnoren.mobile.group.module;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets rows of a list be dragged up and down; each step goes to the listener.
 */
public class DragTouchCallback extends ItemTouchHelper.Callback {

    public interface DragListener {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    private final DragListener listener;
    /**
     * False until set, so long-press drag is off by default; a drag started by hand through the
     * helper still works.
     */
    private boolean dragEnabled;

    public DragTouchCallback(DragListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No swipe directions are given, which together with isItemViewSwipeEnabled returning
        // false keeps swipes from reaching onSwiped.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
