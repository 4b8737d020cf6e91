/*
 * Lets the user browse external storage from its root and pick a file, whose path comes back in
 * the result. show() is the one place that changes the current folder: it sets folder, the title,
 * entries and the adapter rows together, so a tapped row's position indexes entries directly. Taps
 * on folders and the back key both move through show(), and back at the root falls through to the
 * normal close.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks the device's folders from the storage root; a folder opens, a file is returned as
 * "videoPath" with RESULT_OK. Back goes up a folder, then closes.
 */
public class FolderPickerActivity extends BaseActivity {

    /**
     * Fixed start point of the walk; onBackPressed compares the current folder with it to choose
     * between going up and closing.
     */
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Files of the folder on screen, in the same order as the adapter's rows, which lets the click
     * listener turn a position into a File.
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_picker);
        ListView list = (ListView) findViewById(R.id.lv_folder);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File chosen = entries.get(position);
            if (chosen.isDirectory()) {
                show(chosen);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("videoPath", chosen.getPath()));
                finish();
            }
        });
        show(root);
    }

    private void show(File dir) {
        folder = dir;
        setTitle(dir.getPath());
        entries.clear();
        // listFiles gives null for a folder that cannot be read, so such a folder shows as an
        // empty list instead of failing.
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorted by File's natural order (by path), so the rows come in a stable order.
            Arrays.sort(files);
            entries.addAll(Arrays.asList(files));
        }
        adapter.clear();
        for (File file : entries) {
            // A trailing slash marks folders, so a folder and a file of the same name can be told
            // apart.
            adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
    }

    @Override
    public void onBackPressed() {
        if (folder.equals(root)) {
            super.onBackPressed();
        } else {
            show(folder.getParentFile());
        }
    }
}
