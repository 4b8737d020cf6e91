/*
 * Lays out one RecyclerView over four parts in a fixed order: header views, groups, students,
 * footer views. A position is mapped to its part by subtracting the sizes of the parts before it.
 * Each header and footer gets its own view type, so a holder can be built from the exact view that
 * was added. Subclasses supply the type and content of group and student rows. This class clears a
 * row's note and actions before each bind and tells a footer callback when a footer is bound.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.callback.ListFooterCallback;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageStudent;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a class's screens: header views, the groups, the students, footer views. A row
 * shows a name, a note and up to two actions; the subclass gives each row's type and fills it.
 */
public abstract class ClassMemberListAdapter extends RecyclerView.Adapter<ClassMemberListAdapter.RowHolder> {

    /**
     * Header types start at 1000 and footer types at 2000, one type per view. getRowType must
     * therefore return values below 1000, and there can be at most 1000 headers, or the types
     * would collide.
     */
    private static final int TYPE_HEADER = 1000;
    private static final int TYPE_FOOTER = 2000;

    protected final Context context;
    /**
     * The lists are held as given; the owner changes them and calls the notify methods.
     */
    private final List<ClassManageGroup> groups;
    private final List<ClassManageStudent> students;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private ListFooterCallback footerCallback;

    public ClassMemberListAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.context = context;
        this.groups = groups;
        this.students = students;
    }

    protected abstract int getRowType(Object item);

    protected abstract void bindRow(RowHolder holder, Object item);

    public void addHeaderView(View view) {
        headers.add(view);
    }

    public void addFooterView(View view) {
        footers.add(view);
    }

    public void setFooterCallback(ListFooterCallback footerCallback) {
        this.footerCallback = footerCallback;
    }

    public int getDataCount() {
        return groups.size() + students.size();
    }

    /**
     * The group or student at the position; null for a header or footer.
     */
    public Object getItem(int position) {
        // Example: with 2 headers, 3 groups and 4 students, position 1 gives index -1 (a header),
        // position 4 gives group 2, and position 5 gives index 3, which is student 0 after the 3
        // groups.
        int index = position - headers.size();
        if (index < 0 || index >= getDataCount()) {
            return null;
        }
        return index < groups.size() ? groups.get(index) : students.get(index - groups.size());
    }

    @Override
    public int getItemCount() {
        return headers.size() + getDataCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        if (position >= headers.size() + getDataCount()) {
            // Example: with 2 headers and 7 data rows, the first footer sits at position 9 and
            // gets type 2000.
            return TYPE_FOOTER + position - headers.size() - getDataCount();
        }
        return getRowType(getItem(position));
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer types are checked first because they also lie at or above the header base.
        if (viewType >= TYPE_FOOTER) {
            return new RowHolder(detach(footers.get(viewType - TYPE_FOOTER)));
        } else if (viewType >= TYPE_HEADER) {
            return new RowHolder(detach(headers.get(viewType - TYPE_HEADER)));
        }
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_class_member, parent, false));
    }

    /**
     * A view can have only one parent, so it is removed from any earlier parent before a holder
     * takes it; it is then given full width and its own height.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        int type = getItemViewType(position);
        if (type >= TYPE_FOOTER) {
            if (footerCallback != null) {
                // Runs on every bind of a footer, so the callback can react each time the footer
                // comes into view.
                footerCallback.onFooterShow(holder.view);
            }
        } else if (type < TYPE_HEADER) {
            // The actions and note are reset so a recycled row shows only what bindRow sets for
            // its new item.
            holder.action1.setVisibility(View.GONE);
            holder.action2.setVisibility(View.GONE);
            holder.info.setText("");
            bindRow(holder, getItem(position));
        }
    }

    /**
     * Shows an action of a row with its text and what a tap does.
     */
    protected static void showAction(TextView action, String text, View.OnClickListener onClick) {
        action.setText(text);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(onClick);
    }

    /**
     * The row's own view is kept: a swipe list puts itemView in a menu layout.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {
        final View view;
        /**
         * These are null for header or footer views that lack the ids; only data rows use them.
         */
        final TextView name;
        final TextView info;
        final TextView action1;
        final TextView action2;

        RowHolder(View itemView) {
            super(itemView);
            view = itemView;
            name = itemView.findViewById(R.id.tv_name);
            info = itemView.findViewById(R.id.tv_info);
            action1 = itemView.findViewById(R.id.tv_action1);
            action2 = itemView.findViewById(R.id.tv_action2);
        }
    }
}
