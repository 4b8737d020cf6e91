/*
 * Lists chapters for a ListView, each with a name and a check box. The check state is not stored
 * here: it is asked of the selection listener on every bind, and each user toggle is passed back
 * to that listener with its chapter. Rows are recycled through convertView.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Chapters with a check box each, indented by layer; the listener keeps what is checked.
 */
public class ChapterAdapter extends BaseAdapter {

    public interface ChapterSelectionListener {
        boolean isChecked(Knowledge chapter);

        void onCheckedChanged(boolean isChecked, Knowledge chapter);
    }

    private final Context context;
    private final List<Knowledge> chapters;
    private ChapterSelectionListener selectionListener;

    public ChapterAdapter(Context context, List<Knowledge> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    public void setSelectionListener(ChapterSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Knowledge getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chapter_selector, parent, false);
        }
        final Knowledge chapter = chapters.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        // A null label leaves just the name; otherwise the label and the name are joined by one
        // space.
        nameView.setText((chapter.label == null ? "" : chapter.label + " ") + chapter.name);
        // Indents 40 pixels for each layer below the first: layer 1 or 0 gets no indent, and layer
        // 3 gets 80.
        nameView.setPadding(Math.max(0, chapter.layer - 1) * 40, 0, 0, 0);
        CheckBox cbSelector = (CheckBox) convertView.findViewById(R.id.cbSelector);
        // The listener is detached before setChecked so a recycled row does not report its old
        // chapter's state as a toggle.
        cbSelector.setOnCheckedChangeListener(null);
        // With no listener set, every box shows unchecked.
        cbSelector.setChecked(selectionListener != null && selectionListener.isChecked(chapter));
        cbSelector.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (selectionListener != null) {
                selectionListener.onCheckedChanged(isChecked, chapter);
            }
        });
        return convertView;
    }
}
