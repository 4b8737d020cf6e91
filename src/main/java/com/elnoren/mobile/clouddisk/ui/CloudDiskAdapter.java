/*
 * Binds cloud files to RecyclerView rows and forwards row events to a single
 * CloudDiskAdapterListener, which owns the selection. The adapter only asks the listener whether a
 * file is ticked, and tells it about tick changes and long presses. The file list is held by
 * reference, so the owner changes it and then calls a notify method for the rows to follow.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of cloud files (view type 0) and folders (1): name and size; in edit mode 1 a file has a
 * tick box. A long press asks for batch editing.
 */
public class CloudDiskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<CloudDiskFile1> files;
    private CloudDiskAdapterListener listener;
    private boolean superAdmin;
    private List<String> supports = new ArrayList<>();
    /**
     * A value of 1 shows tick boxes on file rows; any other value hides them.
     */
    private int editMode;

    public CloudDiskAdapter(Context context, List<CloudDiskFile1> files) {
        this.context = context;
        this.files = files;
    }

    public void setListener(CloudDiskAdapterListener listener) {
        this.listener = listener;
    }

    public void setSuperAdmin(boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    public void setSupports(List<String> supports) {
        this.supports = supports;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public CloudDiskFile1 getItem(int position) {
        return files.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Folders give 1 and files give 0. Both types inflate the same layout, so the type only
        // keeps recycled rows of one kind apart.
        return position < files.size() && !files.get(position).isIsfile() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_cloud_disk_file, parent, false);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CloudDiskFile1 file = files.get(position);
        View itemView = holder.itemView;
        ((TextView) itemView.findViewById(R.id.tv_name)).setText(file.getName());
        ((TextView) itemView.findViewById(R.id.tv_size)).setText(file.isIsfile() && file.getSize() != null ? file.getSize() : "");
        CheckBox checkBox = itemView.findViewById(R.id.cb_selector);
        // The old listener is removed before setChecked, because a recycled row still holds the
        // listener of the file it showed before and would report that file's tick change.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(editMode == 1 && file.isIsfile() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            checkBox.setChecked(listener.isSelected(file));
            checkBox.setOnCheckedChangeListener((button, checked) -> listener.onCheckedChanged(checked, file));
            // Returning true consumes the long press, so no click follows it.
            itemView.setOnLongClickListener(v -> {
                listener.onEditRequested(file);
                return true;
            });
        }
    }

    public interface CloudDiskAdapterListener {
        void onEditRequested(CloudDiskFile1 file);

        void onFileAction(CloudDiskFile1 file);

        boolean isSelected(CloudDiskFile1 file);

        void onCheckedChanged(boolean isChecked, CloudDiskFile1 file);
    }
}
