/*
 * Lists person groups in single-line text rows and appends a fixed marker to the name of the group
 * set as current. A row is matched to the current group by id, so the current object need not be
 * the same instance as the list entry. With no current group set, no row is marked.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;

import java.util.List;

/**
 * The person groups, one row each; the current group (the persons' own) is marked.
 */
public class PersonGroupAdapter extends BaseAdapter {

    private final List<PersonGroup> groups;
    private final Context context;
    /**
     * Null until setCurrentGroup is called, and read again on each getView.
     */
    private PersonGroup currentGroup;

    public PersonGroupAdapter(List<PersonGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    /**
     * Does not redraw any rows, so call notifyDataSetChanged after it for the mark to move.
     */
    public void setCurrentGroup(PersonGroup currentGroup) {
        this.currentGroup = currentGroup;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        PersonGroup group = groups.get(position);
        boolean current = currentGroup != null && currentGroup.getId() == group.getId();
        view.setText(current ? group.getName() + "（当前分组）" : group.getName());
        return view;
    }
}
