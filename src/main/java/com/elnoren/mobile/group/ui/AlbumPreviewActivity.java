/*
 * Shows a done button followed by one image per passed item, each loaded by Glide from its local
 * path, in a plain vertical layout. Done returns the received list unchanged under a different
 * extra key.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.common.ImageItem;

import java.util.ArrayList;

/**
 * Shows pictures ("showImgList") before they are taken; "完成" hands them back as "selectedImages".
 */
public class AlbumPreviewActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loop below needs this extra to be present and non-null.
        final ArrayList<ImageItem> items = (ArrayList<ImageItem>) getIntent().getSerializableExtra("showImgList");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(R.string.album_done);
        layout.addView(done);
        for (ImageItem item : items) {
            ImageView imageView = new ImageView(this);
            layout.addView(imageView);
            // Always loaded as a local file; a server URL on the item is not used here.
            Glide.with(this).load("file://" + item.getImagePath()).into(imageView);
        }
        setContentView(layout);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same list that came in, unchanged, goes back as "selectedImages".
                setResult(RESULT_OK, new Intent().putExtra("selectedImages", items));
                finish();
            }
        });
    }
}
