package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.SubjectResource;

import java.util.List;

/**
 * Question-bank rows: title and contributor, with the unpicked radio image shown.
 */
public class SubjectResourceAdapter extends ArrayAdapter<SubjectResource> {
    private final int layout;

    public SubjectResourceAdapter(Context context, int layout, List<SubjectResource> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        SubjectResource rs = getItem(position);
        ((TextView) view.findViewById(R.id.subject_title)).setText(rs.getBasicTitle());
        ((TextView) view.findViewById(R.id.subject_contributor)).setText(rs.getBasicContributor());
        return view;
    }
}
