/*
 * Renders a mixed JSONArray of synced items by handing each row to one of five delegates (text,
 * image, link, file and PPT), all built with the same context and syncCode. getItemViewType asks
 * the delegates in a fixed order which one handles a position. onCreateViewHolder and
 * onBindViewHolder then route by the resulting type. Only the PPT delegate receives the
 * ItemCheckListener, so selection changes come only from PPT rows.
 */
package com.selnevio.recordereditor.activity.syncClass.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.selnevio.recordereditor.activity.syncClass.adapter.delegate.FileDelegate;
import com.selnevio.recordereditor.activity.syncClass.adapter.delegate.ImageDelegate;
import com.selnevio.recordereditor.activity.syncClass.adapter.delegate.LinkDelegate;
import com.selnevio.recordereditor.activity.syncClass.adapter.delegate.PptDelegate;
import com.selnevio.recordereditor.activity.syncClass.adapter.delegate.TextDelegate;

public class SyncItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private JSONArray items;
    private String syncCode;
    //代理
    private TextDelegate textDelegate;
    private LinkDelegate linkDelegate;
    private FileDelegate fileDelegate;
    private ImageDelegate imageDelegate;
    private PptDelegate pptDelegate;

    private ItemCheckListener listener;

    /**
     * The delegates are created once here and reused for every row.
     */
    public SyncItemAdapter(Context context, JSONArray items, String syncCode, ItemCheckListener listener) {
        this.context = context;
        this.items = items;
        this.syncCode = syncCode;
        this.listener = listener;
        textDelegate = new TextDelegate(context, syncCode);
        imageDelegate = new ImageDelegate(context, syncCode);
        fileDelegate = new FileDelegate(context, syncCode);
        linkDelegate = new LinkDelegate(context, syncCode);
        pptDelegate = new PptDelegate(context, syncCode, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type no delegate claims falls back to a text holder; this includes -1 from
        // getItemViewType.
        if (imageDelegate.getViewType() == viewType) {
            return imageDelegate.onCreateViewHolder(parent);
        } else if (textDelegate.getViewType() == viewType) {
            return textDelegate.onCreateViewHolder(parent);
        } else if (linkDelegate.getViewType() == viewType) {
            return linkDelegate.onCreateViewHolder(parent);
        } else if (fileDelegate.getViewType() == viewType) {
            return fileDelegate.onCreateViewHolder(parent);
        } else if (pptDelegate.getViewType() == viewType) {
            return pptDelegate.onCreateViewHolder(parent);
        }

        return textDelegate.onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Routing uses the holder's own type, and the ifs are independent. A holder of type -1 is
        // bound only if some delegate's getViewType returns -1.
        int type = holder.getItemViewType();
        if (textDelegate.getViewType() == type) {
            textDelegate.onBindViewHolder(items, position, holder);
        }
        if (imageDelegate.getViewType() == type) {
            imageDelegate.onBindViewHolder(items, position, holder);
        }
        if (linkDelegate.getViewType() == type) {
            linkDelegate.onBindViewHolder(items, position, holder);
        }
        if (fileDelegate.getViewType() == type) {
            fileDelegate.onBindViewHolder(items, position, holder);
        }
        if (pptDelegate.getViewType() == type) {
            pptDelegate.onBindViewHolder(items, position, holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The first delegate that claims a position wins, with text checked first and PPT last.
        // When none claims it, -1 is returned.
        if (textDelegate.isForViewType(items, position)) {
            return TextDelegate.VIEW_TYPE;
        } else if (imageDelegate.isForViewType(items, position)) {
            return ImageDelegate.VIEW_TYPE;
        } else if (linkDelegate.isForViewType(items, position)) {
            return LinkDelegate.VIEW_TYPE;
        } else if (fileDelegate.isForViewType(items, position)) {
            return FileDelegate.VIEW_TYPE;
        } else if (pptDelegate.isForViewType(items, position)) {
            return PptDelegate.VIEW_TYPE;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Counts the shared JSONArray directly, so the caller's edits change the count once the
        // adapter is notified.
        return items.size();
    }

    /**
     * Passed to PptDelegate, which reports a row's new selection state together with its position.
     */
    public interface ItemCheckListener {
        void onSelectionChanged(boolean selected, int position);
    }
}
