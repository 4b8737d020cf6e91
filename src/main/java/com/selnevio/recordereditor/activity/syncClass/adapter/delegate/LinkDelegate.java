/*
 * Picks out rows that carry no type and whose content is an http or https address, and shows that
 * address as the row's text.
 */
package com.selnevio.recordereditor.activity.syncClass.adapter.delegate;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Rows whose content is a web address.
 */
public class LinkDelegate extends BaseDelegate {
    public static final int VIEW_TYPE = 4;

    public LinkDelegate(Context context, String syncCode) {
        super(context, syncCode);
    }

    static boolean isLink(JSONObject data) {
        return type(data) == null && content(data).matches("(?i)^https?://.*");
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    protected boolean isFor(JSONObject data) {
        return isLink(data);
    }

    @Override
    protected void bind(JSONObject data, int position, RowHolder holder) {
        holder.textView.setText(content(data));
    }
}
