/*
 * Lets a list's rows be dragged vertically, with no swiping. Each move hands the two adapter
 * positions to the adapter when it implements ItemMoveListener; otherwise the move is refused.
 */
package com.selnevio.recordereditor.helper.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drags list rows up and down; the list's adapter moves its item when it is an ItemMoveListener.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    public interface ItemMoveListener {
        void onItemMove(int from, int to);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up and down for drag, 0 for swipe, so rows cannot be swiped away.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        if (!(recyclerView.getAdapter() instanceof ItemMoveListener)) {
            // Returning false tells the helper nothing moved, so the rows stay where they are.
            return false;
        }
        ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press starts no drag; a drag begins only when code calls the helper's startDrag.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
