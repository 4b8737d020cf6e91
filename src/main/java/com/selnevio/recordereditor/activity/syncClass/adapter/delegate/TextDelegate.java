/*
 * Acts as the fallback text delegate: it claims a row only when the slide, link and media checks
 * all fail, and shows the row's content.
 */
package com.selnevio.recordereditor.activity.syncClass.adapter.delegate;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Plain text rows: comments and messages that are no link, file, picture or slide.
 */
public class TextDelegate extends BaseDelegate {
    public static final int VIEW_TYPE = 1;

    public TextDelegate(Context context, String syncCode) {
        super(context, syncCode);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    protected boolean isFor(JSONObject data) {
        // A row is excluded if it has "pptpicsrc", passes LinkDelegate.isLink, or has type IMAGE,
        // CANVAS, VIDEO or DOCUMENT. A null type passes, so an untyped row whose content is not a
        // link lands here.
        String type = type(data);
        return !data.containsKey("pptpicsrc") && !LinkDelegate.isLink(data)
                && (type == null || !(type.equals("IMAGE") || type.equals("CANVAS") || type.equals("VIDEO") || type.equals("DOCUMENT")));
    }

    @Override
    protected void bind(JSONObject data, int position, RowHolder holder) {
        holder.textView.setText(content(data));
    }
}
