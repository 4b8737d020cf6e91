/*
 * Shows video and document entries under view type 3 as one line of text, with the type in
 * brackets before the file name.
 */
package com.selnevio.recordereditor.activity.syncClass.adapter.delegate;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Video and document rows: the file's name.
 */
public class FileDelegate extends BaseDelegate {
    public static final int VIEW_TYPE = 3;

    public FileDelegate(Context context, String syncCode) {
        super(context, syncCode);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    protected boolean isFor(JSONObject data) {
        return "VIDEO".equals(type(data)) || "DOCUMENT".equals(type(data));
    }

    @Override
    protected void bind(JSONObject data, int position, RowHolder holder) {
        // Example: fileType VIDEO and fileName intro.mp4 show as "[VIDEO] intro.mp4".
        holder.textView.setText("[" + type(data) + "] " + data.getString("fileName"));
    }
}
