/*
 * Lists cloud resources with an icon and name, and routes taps by kind. A folder tap goes to the
 * folder listener given at construction, and a file tap goes to the optional resource listener set
 * later. The tick box in the shared net_resource_item layout is hidden, so this list only browses.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NetResource;

import java.util.List;

/**
 * Cloud-folder entries: icon and name; a tap on a folder opens it, on a file previews it.
 */
public class NetResourceAdapter extends RecyclerView.Adapter<NetResourceAdapter.Holder> {

    public interface OnFolderClickListener {
        void onFolderClick(int position);
    }

    public interface OnResourceClickListener {
        void onResourceClick(int position);
    }

    private final Context context;
    private final List<NetResource> resources;
    private final OnFolderClickListener folderListener;
    /**
     * Optional and can be set after construction; until it is set, file taps do nothing.
     */
    private OnResourceClickListener resourceListener;

    public NetResourceAdapter(Context context, List<NetResource> resources, OnFolderClickListener folderListener) {
        this.context = context;
        this.resources = resources;
        this.folderListener = folderListener;
    }

    public void setOnResourceClickListener(OnResourceClickListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.net_resource_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final NetResource rs = resources.get(position);
        holder.icon.setImageResource(rs.getIcon());
        holder.name.setText(rs.getName());
        // The layout is shared with ResourceAdapter, which shows this box for files; here it is
        // hidden on every bind.
        holder.itemView.findViewById(R.id.resource_check).setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rs is the entry captured at bind time, so it decides folder or file, while the
                // position sent is read fresh from the holder. The folder listener is called
                // without a null check, so it must be supplied.
                if (rs.isFolder()) {
                    folderListener.onFolderClick(holder.getAdapterPosition());
                } else if (resourceListener != null) {
                    resourceListener.onResourceClick(holder.getAdapterPosition());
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

        Holder(View v) {
            super(v);
            icon = v.findViewById(R.id.resource_icon);
            name = v.findViewById(R.id.resource_name);
        }
    }
}
