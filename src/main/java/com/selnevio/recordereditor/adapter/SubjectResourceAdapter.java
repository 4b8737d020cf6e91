/*
 * Fills one list row for each question-bank entry and shows one of two radio images depending on
 * whether that entry is picked. The pick check turns the row into a note item with
 * SubjectResource.subjectToMakeItem and looks up that item's resource id, which is the row's
 * document id, among the keys of the shared picked map. The map's values are never read here.
 */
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
import java.util.Map;

/**
 * Question-bank rows: title and contributor, with the radio image of the row's pick (picks keyed by
 * resource id).
 */
public class SubjectResourceAdapter extends ArrayAdapter<SubjectResource> {
    private final int layout;
    private final Map<String, ?> picked;

    public SubjectResourceAdapter(Context context, int layout, List<SubjectResource> items, Map<String, ?> picked) {
        super(context, layout, items);
        this.layout = layout;
        this.picked = picked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row handed back by the list is rebound in place instead of being inflated
        // again.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        SubjectResource rs = getItem(position);
        ((TextView) view.findViewById(R.id.subject_title)).setText(rs.getBasicTitle());
        ((TextView) view.findViewById(R.id.subject_contributor)).setText(rs.getBasicContributor());
        // The key tested is the document id, because subjectToMakeItem copies documentId into the
        // item's resId.
        boolean isPicked = picked.containsKey(SubjectResource.subjectToMakeItem(rs).getResId());
        // Both images are set on every bind, so a recycled row never keeps the previous entry's
        // state. A picked row shows radioButton1 and hides radioButton, and an unpicked row does
        // the reverse.
        view.findViewById(R.id.radioButton).setVisibility(isPicked ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.radioButton1).setVisibility(isPicked ? View.VISIBLE : View.GONE);
        return view;
    }
}
