/*
 * Lists cloud-disk entries in the shared net_resource_item layout, showing the tick box for files
 * and hiding it for folders. A tap on the row always goes to the click listener given at
 * construction. A tap on the box goes to the check listener if one is set. Both pass the row's
 * current adapter position.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NetResource;

import java.util.List;

/**
 * Cloud-disk entries: icon and name; a tap on the row opens it, files have a tick box.
 */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemCheckListener {
        void onItemCheck(int position);
    }

    private final Context context;
    private final List<NetResource> resources;
    private final OnItemClickListener clickListener;
    /**
     * Optional. While it is null, a tap still toggles the box on screen, but no listener is told.
     */
    private OnItemCheckListener checkListener;

    public ResourceAdapter(Context context, List<NetResource> resources, OnItemClickListener clickListener) {
        this.context = context;
        this.resources = resources;
        this.clickListener = clickListener;
    }

    public void setOnItemCheckListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.net_resource_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        NetResource rs = resources.get(position);
        holder.icon.setImageResource(rs.getIcon());
        holder.name.setText(rs.getName());
        holder.check.setVisibility(rs.isFolder() ? View.GONE : View.VISIBLE);
        // The box is reset from the entry's selected flag on every bind, so a tick lasts only if
        // the check listener updates the NetResource. Folders get the flag too, but their box is
        // hidden.
        holder.check.setChecked(rs.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check is made here, so the click listener must be supplied.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        // This is a click listener, not a checked-change listener, so the setChecked call during
        // bind reports nothing.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onItemCheck(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.resource_icon);
            name = (TextView) itemView.findViewById(R.id.resource_name);
            check = (CheckBox) itemView.findViewById(R.id.resource_check);
        }
    }
}
