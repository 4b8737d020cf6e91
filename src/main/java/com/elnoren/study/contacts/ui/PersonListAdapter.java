/*
 * Shows, one text row each, the persons held under type 11 in a shared selection. The list is read
 * from the selection when the adapter is built and read again on each notifyDataSetChanged, so the
 * rows follow later changes to the selection once the adapter is notified.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import java.util.List;

/**
 * The persons picked from the contacts lists (type 11).
 */
public class PersonListAdapter extends BaseAdapter {

    private final Context context;
    private final SelPersonInfo selection;
    private List<ContactPersonInfo> persons;

    public PersonListAdapter(Context context, SelPersonInfo selection) {
        this.context = context;
        this.selection = selection;
        this.persons = selection.getPersonList(11);
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reads before the base notification, so getCount and getView already see the new list
        // when the view redraws.
        persons = selection.getPersonList(11);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        // The row shows the person's string form.
        view.setText(String.valueOf(persons.get(position)));
        return view;
    }
}
