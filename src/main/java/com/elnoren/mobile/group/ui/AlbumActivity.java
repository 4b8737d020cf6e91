/*
 * Builds a scrolling list with a done button on top and one check box for each image file listed
 * directly in the public DCIM and Pictures directories. The shared `selected` list starts as a
 * copy of the passed-in selection, is changed by every box's listener, and is returned whole when
 * done is tapped. Entries are matched by image path through indexOf, so a picture already picked
 * shows as checked and is removed by its path.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elnoren.library.app.BaseActivity;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.common.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The album: the pictures in the device's camera and picture folders, one check box each; up to
 * imgMaxSize of them are returned as selectedBmp, starting from the selection it was given.
 */
public class AlbumActivity extends BaseActivity {

    /**
     * Current picks in the order they were made, with the passed-in ones first; this list object
     * is what the result intent carries.
     */
    private final ArrayList<ImageItem> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no limit in the intent, at most 9 pictures can be picked.
        final int max = getIntent().getIntExtra("imgMaxSize", 9);
        ArrayList<ImageItem> given = (ArrayList<ImageItem>) getIntent().getSerializableExtra("selectedBmp");
        if (given != null) {
            selected.addAll(given);
        }
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("selectedBmp", selected);
            setResult(RESULT_OK, data);
            finish();
        });
        list.addView(done);
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            // listFiles reads only the top level of each directory and gives null when it is
            // missing or unreadable; the null check in the loop condition then skips that
            // directory.
            File[] files = Environment.getExternalStoragePublicDirectory(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                final String path = files[i].getAbsolutePath();
                // The whole lowercased path must match, so "IMG_1.JPG" passes but "a.jpg.txt" does
                // not.
                if (!path.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp)")) {
                    continue;
                }
                CheckBox box = new CheckBox(this);
                box.setText(files[i].getName());
                // Set before the listener is attached, so pre-checking an earlier pick does not
                // add it a second time.
                box.setChecked(indexOf(path) >= 0);
                box.setOnCheckedChangeListener((b, checked) -> {
                    // Unchecking removes the picture by path, whether it came from the given
                    // selection or was checked here.
                    if (!checked) {
                        int at = indexOf(path);
                        if (at >= 0) {
                            selected.remove(at);
                        }
                    } else if (selected.size() >= max) {
                        b.setChecked(false);
                        ToastUtil.showToast(this, "最多选择" + max + "张图片");
                    } else {
                        selected.add(new ImageItem(path));
                    }
                });
                list.addView(box);
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    /**
     * Linear scan for the first item whose image path equals path; -1 when none does.
     */
    private int indexOf(String path) {
        for (int i = 0; i < selected.size(); i++) {
            if (path.equals(selected.get(i).getImagePath())) {
                return i;
            }
        }
        return -1;
    }
}
