/*
 * Adapts a list of forward options to a list view, one text row per option with its icon on the
 * left. The list is kept by reference, so later changes show once the adapter is told the data
 * changed.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists forward options: each its icon (the unavailable one when it can't be used) and label.
 */
public class OptionAdapter extends BaseAdapter {

    private final Context context;
    private final List<ForwardOption> options;

    public OptionAdapter(Context context, List<ForwardOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public ForwardOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered. The cast holds because this adapter only ever
        // inflates simple_list_item_1, whose root is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        ForwardOption option = getItem(position);
        // Icons are found by resource name at run time. A name with no matching drawable yields 0,
        // and passing 0 below shows no icon instead of failing.
        int icon = context.getResources().getIdentifier(option.isAvailable() ? option.getIcon() : option.getDisabledIcon(),
                "drawable", context.getPackageName());
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        view.setText(option.getOption());
        return view;
    }
}
