/*
 * Binds each folder of the list to a check box and a drag handle, and passes every decision to the
 * listener from setAdapterListener, which must be set before rows are bound. The list is held by
 * reference, so the caller's changes to it show after a notify. The check state comes from
 * canSelect, and a tap reports the box's new state through onSelectChanged. A finger down on the
 * handle asks onStartDrag to begin dragging that row.
 */
package com.elnoren.mobile.group.topic;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

/**
 * Rows of folders in batch edit: a tap picks or drops the folder, the handle drags the row.
 */
public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.FolderViewHolder> {

    public interface FolderAdapterListener {
        void onStartDrag(FolderViewHolder holder);

        boolean canSelect(TopicFolder folder);

        void onSelectChanged(TopicFolder folder, boolean selected);
    }

    private final List<TopicFolder> folders;
    private FolderAdapterListener adapterListener;

    public FolderListAdapter(List<TopicFolder> folders) {
        this.folders = folders;
    }

    public void setAdapterListener(FolderAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_edit_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, int position) {
        final TopicFolder folder = folders.get(position);
        holder.cbSelect.setText(folder.getName());
        // The box shows canSelect's answer, so after a rebind a row's state follows the listener
        // rather than the last tap.
        holder.cbSelect.setChecked(adapterListener.canSelect(folder));
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click arrives the box has already toggled, so isChecked gives
                // the new state.
                adapterListener.onSelectChanged(folder, holder.cbSelect.isChecked());
            }
        });
        holder.tvDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event is needed, so a drag can begin the moment the handle is
                // touched, with no long press.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    adapterListener.onStartDrag(holder);
                }
                // Returning false leaves the event to the view's own handling.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbSelect;
        final TextView tvDrag;

        FolderViewHolder(View itemView) {
            super(itemView);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_select);
            tvDrag = (TextView) itemView.findViewById(R.id.tv_drag);
        }
    }
}
