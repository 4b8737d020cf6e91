/*
 * Shows a list of local files as RecyclerView rows, each with a name, a logo chosen by the
 * adapter's category string, and a selection checkbox. onBindViewHolder takes the file at the
 * row's position and passes it to bindItem, which fills the row. When a SelectionListener has been
 * set, bindItem asks it for the checked state and reports checkbox toggles back to it. The caller
 * owns the list; the adapter only reads it by position and size.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.widget.CircleImageView;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ImportFileInfo> files;
    /**
     * Compared against "music", "video", "document" and "image" in bindItem; any other value
     * leaves the row's name and logo as they were.
     */
    private String category;
    /**
     * Null until setSelectionListener is called; while null, bound rows get no checkbox listener
     * and their checked state is not touched.
     */
    private SelectionListener selectionListener;

    public DocumentAdapter(Context context, List<ImportFileInfo> files, String category) {
        this.context = context;
        this.files = files;
        this.category = category;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.category_documents_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImportFileInfo importFileInfo = files.get(position);
        // onCreateViewHolder only produces ItemViewHolder, so every bound row passes this check.
        if (holder instanceof ItemViewHolder) {
            bindItem(importFileInfo, (ItemViewHolder) holder);
        }
    }

    private void bindItem(ImportFileInfo importFileInfo, ItemViewHolder holder) {
        // Cleared first because a recycled holder still carries the previous item's listener, and
        // the setChecked call below would otherwise report the new state against the old file.
        holder.selectorCheckBox.setOnCheckedChangeListener(null);
        if (StringUtils3.isEqual(category, "music")) {
            holder.nameText.setText(importFileInfo.getName());
            ActivityUtils.loadImage(context, "", holder.logoImage, R.drawable.ic_audio_file, R.drawable.ic_audio_file);
        } else if (StringUtils3.isEqual(category, "video")) {
            holder.nameText.setText(importFileInfo.getName());
            ActivityUtils.loadImage(context, "", holder.logoImage, R.drawable.ic_video_file, R.drawable.ic_video_file);
        } else if (StringUtils3.isEqual(category, "document")) {
            holder.nameText.setText(importFileInfo.getName());
            // The icon resource is chosen per file by CloudDiskHelper and used for both drawable
            // arguments.
            int a = CloudDiskHelper.getFileIconRes(context, importFileInfo);
            ActivityUtils.loadImage(context, "", holder.logoImage, a, a);
        } else if (StringUtils3.isEqual(category, "image")) {
            holder.nameText.setText(importFileInfo.getName());
            // Images load from the file's own path, scaled to 100 by 100, with the default
            // resource drawable as fallback.
            ActivityUtils.loadImageResized(context, importFileInfo.getAbsolutePath(), holder.logoImage, R.drawable.ic_resource_default, R.drawable.ic_resource_default, 100, 100);
        }
        holder.selectorCheckBox.setVisibility(View.VISIBLE);
        if (selectionListener != null) {
            final boolean selected = selectionListener.isSelected(importFileInfo);
            holder.selectorCheckBox.setEnabled(true);
            // Set while no listener is attached, so restoring the state on bind does not call
            // onSelectionChanged.
            holder.selectorCheckBox.setChecked(selected);
            holder.selectorCheckBox.setButtonDrawable(R.drawable.checkbox_group_member);
            holder.selectorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The adapter stores no selection itself; isSelected on the next bind is what
                    // restores the box.
                    selectionListener.onSelectionChanged(importFileInfo, isChecked);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Looks up the row's logo, name and checkbox once per inflated view, so binding does not
     * repeat findViewById.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CircleImageView logoImage;
        TextView nameText;
        CheckBox selectorCheckBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            logoImage = itemView.findViewById(R.id.iv_logo);
            nameText = itemView.findViewById(R.id.tv_name);
            selectorCheckBox = itemView.findViewById(R.id.cb_selector);
        }

    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Callback that owns selection state: isSelected is asked on every bind, and
     * onSelectionChanged is called on each user toggle.
     */
    public interface SelectionListener {
        boolean isSelected(ImportFileInfo importFileInfo);

        void onSelectionChanged(ImportFileInfo importFileInfo, boolean isChecked);
    }
}
