/*
 * Shows one picture at a time from a private copy of the passed list, with a one-based counter and
 * delete, next and done buttons. `items` and `position` are shared by the click listeners and
 * show(), and show() runs after every change to either. Done, or deleting the last picture,
 * returns the remaining list through finishWithList.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.common.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picked pictures one by one from "position"; one may be removed. The list comes back
 * as "selectedBmp".
 */
public class AlbumGalleryActivity extends BaseActivity {

    private ArrayList<ImageItem> items;
    private int position;
    private TextView indexView;
    private ImageView imageView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied into a list this screen owns, so deletions change only the copy that is handed
        // back.
        items = new ArrayList<>((List<ImageItem>) getIntent().getSerializableExtra("selectedBmp"));
        position = getIntent().getIntExtra("position", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        indexView = new TextView(this);
        layout.addView(indexView);
        Button delete = new Button(this);
        delete.setText("删除");
        layout.addView(delete);
        Button next = new Button(this);
        next.setText("下一张");
        layout.addView(next);
        Button done = new Button(this);
        done.setText(R.string.album_done);
        layout.addView(done);
        imageView = new ImageView(this);
        layout.addView(imageView);
        setContentView(layout);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a start position from the intent that is past the end of the
                // list.
                if (position < items.size()) {
                    items.remove(position);
                }
                // Deleting the only picture closes the screen with an empty list, since show()
                // cannot index into an empty list.
                if (items.isEmpty()) {
                    finishWithList();
                    return;
                }
                // Example: with 3 items and position 2 deleted, 2 remain and position becomes 1,
                // the new last picture.
                position = Math.min(position, items.size() - 1);
                show();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps round: with 3 items, next from position 2 goes to 0.
                position = (position + 1) % items.size();
                show();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithList();
            }
        });
        show();
    }

    private void show() {
        // Shows "2/5" for position 1 of five items.
        indexView.setText((position + 1) + "/" + items.size());
        ImageItem item = items.get(position);
        Glide.with(this).load(item.isFromServer() ? item.getImgUrl() : "file://" + item.getImagePath()).into(imageView);
    }

    private void finishWithList() {
        setResult(RESULT_OK, new Intent().putExtra("selectedBmp", items));
        finish();
    }
}
