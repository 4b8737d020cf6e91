/*
 * Binds each Resource of the list to an item_resource_editor row. The list is held by reference,
 * so the caller's edits show after a notify. Selection lives with the ItemListener: each bind asks
 * isItemSelected, and a check change calls onSelectChanged. A touch on the drag handle passes the
 * holder to onStartDrag.
 */
package com.elnoren.mobile.resource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * Rows of resources to edit: a check box to select each, its name, and a handle to drag it.
 */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ViewHolder> {

    private final Context context;
    private final List<Resource> resources;
    private ItemListener itemListener;

    public ResourceAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_resource_editor, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The resource is captured per bind, so the listeners act on the item this row shows now.
        final Resource resource = resources.get(position);
        holder.titleView.setText(ResourceUtils.getTitle(resource));
        // The old listener is removed first, so setting the state of a recycled row does not
        // report a change for the resource it showed before.
        holder.selectBox.setOnCheckedChangeListener(null);
        // With no listener every row shows as unchecked.
        holder.selectBox.setChecked(itemListener != null && itemListener.isItemSelected(resource));
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (itemListener != null) {
                    itemListener.onSelectChanged(resource, isChecked);
                }
            }
        });
        holder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch-down starts a drag, and returning false leaves the event
                // for the view to handle as well.
                if (event.getAction() == MotionEvent.ACTION_DOWN && itemListener != null) {
                    itemListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox selectBox;
        TextView titleView;
        View dragView;

        ViewHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.cb_select);
            titleView = itemView.findViewById(R.id.tv_title);
            dragView = itemView.findViewById(R.id.iv_drag);
        }
    }

    /**
     * ItemListener: the caller keeps the selected set and the drag helper, and this adapter only
     * asks and reports.
     */
    public interface ItemListener {
        boolean isItemSelected(Resource res);

        void onSelectChanged(Resource res, boolean selected);

        void onStartDrag(RecyclerView.ViewHolder holder);
    }
}
