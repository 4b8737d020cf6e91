/*
 * Binds slide rows, found by a "pptpicsrc" key, as "No." plus the slide index, the picture loaded
 * with Glide, and a check box. A click on the box sends the box's new state and the row position
 * to the listener passed in.
 */
package com.selnevio.recordereditor.activity.syncClass.adapter.delegate;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.selnevio.recordereditor.activity.syncClass.adapter.SyncItemAdapter;

/**
 * Slide rows: the slide and a check box that picks it for the note.
 */
public class PptDelegate extends BaseDelegate {
    public static final int VIEW_TYPE = 5;
    private SyncItemAdapter.ItemCheckListener listener;

    public PptDelegate(Context context, String syncCode, SyncItemAdapter.ItemCheckListener listener) {
        super(context, syncCode);
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    protected boolean isFor(JSONObject data) {
        return data.containsKey("pptpicsrc");
    }

    @Override
    protected void bind(JSONObject data, final int position, RowHolder holder) {
        holder.textView.setText("No." + data.getString("index"));
        holder.imageView.setVisibility(View.VISIBLE);
        Glide.with(context).load(data.getString("pptpicsrc")).into(holder.imageView);
        holder.checkBox.setVisibility(View.VISIBLE);
        // The checked-change listener is cleared before setChecked, so restoring the saved
        // "isSeleced" flag on a recycled holder fires no listener left on the box. User taps reach
        // the click listener set below instead.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(data.getBooleanValue("isSeleced"));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when the row was bound, not one read again from
                // the holder at click time.
                listener.onSelectionChanged(((android.widget.CheckBox) v).isChecked(), position);
            }
        });
    }
}
