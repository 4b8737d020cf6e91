/*
 * Backs a list view with a list of local entries that the caller owns, reusing row views. getView
 * labels a folder with a trailing "/" and hides its size and tick box, while a file gets a
 * formatted size and a visible box. Which files are ticked is kept by the FileSelectionListener,
 * not here: the adapter asks it on every bind and reports each change back to it.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Rows of local files and folders: a folder shows its name, a file its name, size and a tick box.
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImportFileInfo> files;
    private FileSelectionListener selectionListener;

    public FileListAdapter(Context context, List<ImportFileInfo> files) {
        this.context = context;
        this.files = files;
    }

    public void setSelectionListener(FileSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public ImportFileInfo getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_local_file, parent, false);
        final ImportFileInfo file = files.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(file.isFile() ? file.getName() : file.getName() + "/");
        ((TextView) row.findViewById(R.id.tv_size)).setText(file.isFile() ? FileSizeFormatter.format(file.length()) : "");
        CheckBox checkBox = row.findViewById(R.id.cb_selector);
        // A reused row still holds the listener of the file it showed before; clearing it first
        // stops the setChecked below from reporting a change for that old file.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(file.isFile() ? View.VISIBLE : View.GONE);
        // With no selection listener, the box keeps whatever ticked state the reused row had.
        if (selectionListener != null) {
            checkBox.setChecked(selectionListener.isSelected(file));
            checkBox.setOnCheckedChangeListener((button, checked) -> selectionListener.onSelectionChanged(checked, file));
        }
        return row;
    }

    public interface FileSelectionListener {
        boolean isSelected(ImportFileInfo file);

        void onSelectionChanged(boolean checked, ImportFileInfo file);
    }
}
