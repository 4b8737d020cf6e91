/*
 * Shows a list of files in Android's built-in two-line list row, with the file name on top and its
 * size below, formatted for the device's locale. The list is kept as passed in and is not copied,
 * so a caller that changes it must notify the adapter.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Video files by name and size.
 */
public class VideoSelectAdapter extends BaseAdapter {

    private final List<File> files;
    private final Context context;

    public VideoSelectAdapter(List<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and both of its text views are rewritten, so no stale
        // name or size stays.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        File file = files.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(file.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(Formatter.formatFileSize(context, file.length()));
        return view;
    }
}
