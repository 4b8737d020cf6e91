/*
 * Shows everything in a selection as one flat list: persons first, then departments, then groups,
 * each row with its string form and a remove button. A tap on the button only reports the row's
 * item to the listener. The adapter changes nothing itself, so the listener must update the
 * selection and refresh the list.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;

/**
 * What is selected (persons, departments, groups), each row with a button that removes it.
 */
public class PersonSelectAdapter extends BaseAdapter {

    public interface ItemRemoveListener {
        void onItemRemove(Object user);
    }

    private final Context context;
    private final SelPersonInfo selection;
    private ItemRemoveListener itemRemoveListener;

    public PersonSelectAdapter(Context context, SelPersonInfo selection) {
        this.context = context;
        this.selection = selection;
    }

    public void setItemRemoveListener(ItemRemoveListener itemRemoveListener) {
        this.itemRemoveListener = itemRemoveListener;
    }

    @Override
    public int getCount() {
        return selection.getSize();
    }

    @Override
    public Object getItem(int position) {
        // Example: with 2 persons, 1 department and 3 groups, position 1 is person 1, position 2
        // is department 0 and position 4 is group 4−2−1=1.
        int persons = selection.list_person.size();
        int depts = selection.list_dept.size();
        return position < persons ? selection.list_person.get(position)
                : position < persons + depts ? selection.list_dept.get(position - persons)
                : selection.list_group.get(position - persons - depts);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_selected_person, parent, false);
        final Object item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(String.valueOf(item));
        // Set on every bind, so a recycled row reports its new item rather than the one it showed
        // before. With no listener set, a tap does nothing.
        view.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemRemoveListener != null) {
                    itemRemoveListener.onItemRemove(item);
                }
            }
        });
        return view;
    }
}
