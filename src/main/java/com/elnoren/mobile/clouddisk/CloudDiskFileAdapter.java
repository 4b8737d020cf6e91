/*
 * Backs a list view with the caller's list of cloud entries, held by reference, so changes to that
 * list show once the caller notifies the adapter. Selection is not stored here. Each row asks the
 * SelectionListener whether its entry is ticked and reports tick changes back to it, so the
 * listener owns the set of chosen entries. Without a listener the tick box is neither set nor
 * watched.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.List;

/**
 * Rows of cloud files and folders, each with a tick box, for picking several at once.
 */
public class CloudDiskFileAdapter extends BaseAdapter {

    private final Context context;
    private final List<CloudDiskFile1> files;
    private SelectionListener selectionListener;

    public CloudDiskFileAdapter(Context context, List<CloudDiskFile1> files) {
        this.context = context;
        this.files = files;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public CloudDiskFile1 getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than entries when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates a new row otherwise.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_local_file, parent, false);
        final CloudDiskFile1 file = files.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(file.getName());
        ((TextView) row.findViewById(R.id.tv_size)).setText(file.isIsfile() && file.getSize() != null ? file.getSize() : "");
        CheckBox checkBox = row.findViewById(R.id.cb_selector);
        // Clears the old listener before setChecked; otherwise setting a recycled box's state
        // would fire the previous row's listener and change another entry's selection.
        checkBox.setOnCheckedChangeListener(null);
        if (selectionListener != null) {
            checkBox.setChecked(selectionListener.isSelected(file));
            checkBox.setOnCheckedChangeListener((button, checked) -> selectionListener.onSelectionChanged(checked, file));
        }
        return row;
    }

    /**
     * Implemented by whoever owns the selection, which answers and records the tick state of each
     * entry.
     */
    public interface SelectionListener {
        boolean isSelected(CloudDiskFile1 item);

        void onSelectionChanged(boolean checked, CloudDiskFile1 item);
    }
}
