package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.SelPersonInfo;

/**
 * The people picked so far, by name.
 */
public class PersonListAdapter extends BaseAdapter {

    private final Context context;
    private final SelPersonInfo selected;

    public PersonListAdapter(Context context, SelPersonInfo selected) {
        this.context = context;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return selected.list_person.size();
    }

    @Override
    public Object getItem(int position) {
        return selected.list_person.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_selected_person, parent, false));
        view.setText(selected.list_person.get(position).getName());
        return view;
    }
}
