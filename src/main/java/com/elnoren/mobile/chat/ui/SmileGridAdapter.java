/*
 * Adapts a list of EmojiItem objects to a grid: one square ImageView per item shows its picture,
 * with its text code as the content description.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.List;

/**
 * One page of emoticons in a grid. type: the panel's kind (1 the smile panel).
 */
public class SmileGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<SmileUtils.EmojiItem> items;

    public SmileGridAdapter(Context context, int type, List<SmileUtils.EmojiItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and its size, image and description are all set
        // again below.
        ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // This is 32 dp converted to pixels and truncated: at density 2.0 it is 64 px, at 1.5 it
        // is 48.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setImageResource(items.get(position).resId);
        view.setContentDescription(items.get(position).code);
        return view;
    }
}
