/*
 * Lays out cells in rows of four inside a vertical LinearLayout, asking the GridAdapter for one
 * view per position and appending its own add cell after them. notifyDataChanged discards every
 * row and cell and rebuilds from the adapter, so it must run after each data change; setAdpter
 * runs it once. The click listeners are read at tap time, so they may be set before or after the
 * cells are built.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A grid of a topic's images, four a row, with a trailing add cell at position getCount().
 */
public class TopicGridView extends LinearLayout {

    private static final int COLUMNS = 4;

    public interface GridAdapter {
        int getCount();

        View getView(View convertView, int position);
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(View v, int position);
    }

    private GridAdapter adapter;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public TopicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdpter(GridAdapter adapter) {
        this.adapter = adapter;
        notifyDataChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void notifyDataChanged() {
        removeAllViews();
        // With no adapter the grid stays empty, without even the add cell.
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        LinearLayout row = null;
        // Runs count + 1 times so the last pass builds the add cell: a count of 4 gives positions
        // 0 to 3 in the first row and the add cell, position 4, alone in a second row.
        for (int i = 0; i <= count; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            View cell;
            if (i < count) {
                // Nothing is recycled: convertView is always null because the old cells were
                // removed.
                cell = adapter.getView(null, i);
            } else {
                TextView add = new TextView(getContext());
                add.setText(R.string.topic_add_image);
                add.setGravity(Gravity.CENTER);
                add.setTextSize(28);
                add.setLayoutParams(new LayoutParams(dp(80), dp(80)));
                cell = add;
            }
            // Captured per cell, so the add cell reports getCount() as its position.
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a long-click listener the event is not consumed.
                    return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, position);
                }
            });
            row.addView(cell);
        }
    }

    /**
     * Converts dp to pixels, truncating: 80 dp at density 2.75 gives 220.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
