/*
 * Shows each notice in a list as one TextView row built from its author, title and text, and uses
 * the position as the item id. NoticeApproveAdapter reuses getView and appends to the TextView it
 * returns.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * The notices quoted under the editor (the one replied to or forwarded, then its replies): who
 * wrote each, its title and text.
 */
public class NoticeAdapter extends BaseAdapter {

    private final List<NoticeInfo> notices;
    private final Context context;

    public NoticeAdapter(List<NoticeInfo> notices, Context context) {
        this.notices = notices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView, so a view of another type never
        // reaches a cast.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        NoticeInfo notice = notices.get(position);
        // Null parts are skipped together with their line break. Author "A", no title and content
        // "B" shows "A" and "B" on two lines; if all three are null, the row is empty.
        StringBuilder text = new StringBuilder();
        if (notice.getCreaterName() != null) {
            text.append(notice.getCreaterName()).append('\n');
        }
        if (notice.getTitle() != null) {
            text.append(notice.getTitle()).append('\n');
        }
        if (notice.getContent() != null) {
            text.append(notice.getContent());
        }
        view.setText(text);
        return view;
    }
}
