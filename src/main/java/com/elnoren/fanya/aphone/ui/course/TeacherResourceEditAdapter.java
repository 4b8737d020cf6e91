/*
 * Binds a list of Resource objects to rows that each show a name and a check box. The selection
 * state lives outside the adapter. getView asks the SelectionListener whether each row is selected
 * and reports every toggle back to it, so the owner keeps the selected set. setEditMode shows or
 * hides the boxes when rows are next bound.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * The rows of a course's data in batch editing: a check box (edit mode) and the name.
 */
public class TeacherResourceEditAdapter extends BaseAdapter {

    /**
     * Implemented by the owner of the selection, since the adapter keeps no selected set of its
     * own.
     */
    public interface SelectionListener {
        boolean isSelected(Resource resource);

        void onSelectedChanged(boolean isChecked, Resource resource);
    }

    private final Context context;
    private final List<Resource> resources;
    /**
     * Read only in getView, so a change shows once rows are bound again, for example after
     * notifyDataSetChanged.
     */
    private boolean editMode;
    private SelectionListener selectionListener;

    public TeacherResourceEditAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_resource_edit, parent, false);
        }
        final Resource resource = resources.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(resource.getContent());
        CheckBox selector = convertView.findViewById(R.id.cb_selector);
        // Drops the listener left on a recycled row first; otherwise setChecked below would report
        // the old row's resource as toggled.
        selector.setOnCheckedChangeListener(null);
        selector.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // With no listener every box starts unchecked.
        selector.setChecked(selectionListener != null && selectionListener.isSelected(resource));
        selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectionListener != null) {
                    selectionListener.onSelectedChanged(isChecked, resource);
                }
            }
        });
        return convertView;
    }
}
