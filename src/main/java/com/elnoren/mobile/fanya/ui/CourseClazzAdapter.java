/*
 * Shows each class of a course as one row whose text is the class name. It reads the list passed
 * to the constructor directly, so changes to that list show only after the caller notifies the
 * adapter.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * The classes of a course, one name a row.
 */
public class CourseClazzAdapter extends RecyclerView.Adapter<CourseClazzAdapter.ClazzHolder> {

    private final Context context;
    private final List<Clazz> clazzList;

    public CourseClazzAdapter(Context context, List<Clazz> clazzList) {
        this.context = context;
        this.clazzList = clazzList;
    }

    @Override
    public ClazzHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but without attaching, so the RecyclerView
        // adds the row itself.
        return new ClazzHolder(LayoutInflater.from(context).inflate(R.layout.item_class_member, parent, false));
    }

    @Override
    public void onBindViewHolder(ClazzHolder holder, int position) {
        holder.name.setText(clazzList.get(position).name);
    }

    @Override
    public int getItemCount() {
        return clazzList.size();
    }

    static class ClazzHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ClazzHolder(View itemView) {
            super(itemView);
            // The name view is looked up once per holder, so binding only sets its text.
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
