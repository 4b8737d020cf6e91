/*
 * Inflates its layout into itself, then builds one grid cell per HeaderItem and forwards clicks to
 * a single Listener. setUp replaces the item list and rebuilds the grid, resetItems empties both,
 * and refreshItems redraws the grid from the list it holds. The mode methods show or hide the
 * header bar with add, edit and delete. Every click handler checks for a listener, so clicks
 * before setOnItemOperationListener do nothing.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.HeaderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The course screen's grid of entries (slides, chapters, data ...), with a bar to add, edit and
 * delete entries.
 */
public class TeacherCourseHeader extends LinearLayout {

    public interface Listener {
        void onCheckedChanged(RadioGroup group, int checkedId);

        void onItemClick(HeaderItem item);

        void onAddClick();

        void onEditClick();

        void onDeleteClick();
    }

    /**
     * The view's own list: setUp copies the entries in, so later changes to the caller's list show
     * only after another setUp.
     */
    private final List<HeaderItem> items = new ArrayList<>();
    private final GridLayout gridView;
    private final View headerBar;
    private Listener listener;

    public TeacherCourseHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Inflation must come before the findViewById calls below, which look up children of this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.view_teacher_course_header, this);
        gridView = findViewById(R.id.gl_header_items);
        headerBar = findViewById(R.id.ll_header_bar);
        findViewById(R.id.tv_header_add).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddClick();
            }
        });
        findViewById(R.id.tv_header_edit).setOnClickListener(v -> {
            if (listener != null) {
                listener.onEditClick();
            }
        });
        findViewById(R.id.tv_header_delete).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeleteClick();
            }
        });
    }

    public void setOnItemOperationListener(Listener listener) {
        this.listener = listener;
    }

    public void setUp(List<HeaderItem> units) {
        items.clear();
        items.addAll(units);
        refreshItems();
    }

    public void resetItems() {
        items.clear();
        refreshItems();
    }

    public void refreshItems() {
        // Clears all cells first, so repeated calls redraw the list rather than append to it.
        gridView.removeAllViews();
        for (final HeaderItem item : items) {
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_teacher_course_header, gridView, false);
            view.setText(item.getTitle());
            // The icon is a drawable resource id placed above the text.
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
            // Each cell's handler captures its own item, so the listener gets the entry that was
            // tapped.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
            gridView.addView(view);
        }
    }

    public void showHeaderBar() {
        headerBar.setVisibility(VISIBLE);
    }

    public void hideHeaderBar() {
        headerBar.setVisibility(GONE);
    }

    /**
     * A new course: its entries can be arranged at once.
     */
    public void showCreateMode() {
        showHeaderBar();
    }

    public void showDefaultMode() {
        hideHeaderBar();
    }
}
