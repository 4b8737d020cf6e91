/*
 * Shows image and canvas entries under view type 2 as their file name plus a picture that Glide
 * loads from fileContent.
 */
package com.selnevio.recordereditor.activity.syncClass.adapter.delegate;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

/**
 * Picture and canvas rows: the picture and its name.
 */
public class ImageDelegate extends BaseDelegate {
    public static final int VIEW_TYPE = 2;

    public ImageDelegate(Context context, String syncCode) {
        super(context, syncCode);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    protected boolean isFor(JSONObject data) {
        return "IMAGE".equals(type(data)) || "CANVAS".equals(type(data));
    }

    @Override
    protected void bind(JSONObject data, int position, RowHolder holder) {
        holder.textView.setText(data.getString("fileName"));
        // The base bind hid the picture, so it is shown again here.
        holder.imageView.setVisibility(View.VISIBLE);
        // fileContent is the image source; if it is missing, content gives an empty string.
        Glide.with(context).load(content(data)).into(holder.imageView);
    }
}
