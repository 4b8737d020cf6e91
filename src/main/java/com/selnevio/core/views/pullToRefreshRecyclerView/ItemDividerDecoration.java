/*
 * Adds bottom spacing to each list row by setting item offsets; nothing is drawn in the gap.
 */
package com.selnevio.core.views.pullToRefreshRecyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given height (dp) under each row.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    private final int height;

    public ItemDividerDecoration(Context context, int heightDp) {
        // Converts dp to pixels once, cutting off the fraction: 8 dp at density 2.75 gives 22 px.
        height = (int) (heightDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set, so there is also a gap under the last row.
        outRect.set(0, 0, 0, height);
    }
}
