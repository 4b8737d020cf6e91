/*
 * Builds its whole content in show: an optional filter field above a ListView whose adapter holds
 * a copy of the items. Each edit of the filter rebuilds the adapter from the full list, so
 * filtering always starts from what setItems gave. A row tap, or onSearchResult with a valid index
 * into the full list, goes through select, which records the item and tells the listener if one is
 * set. searchable and searchHint are read only when show runs.
 */
package com.elnoren.mobile.group.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items to pick one from, with a filter field when searchable. A search result
 * (onSearchResult, extra "position") picks that item.
 */
public class SpinnerDialog<T> extends Dialog {

    public interface SpinnerSelectListener<T> {
        void onSelected(T item);
    }

    private SpinnerSelectListener<T> listener;
    /**
     * Starts empty so show and onSearchResult work before setItems; setItems keeps the caller's
     * list itself, not a copy.
     */
    private List<T> items = new ArrayList<>();
    private T selectedItem;
    private int requestCode;
    private boolean searchable;
    private String searchHint;

    public SpinnerDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnSelectListener(SpinnerSelectListener<T> listener) {
        this.listener = listener;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setSelectedItem(T selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public void setSearchHint(String searchHint) {
        this.searchHint = searchHint;
    }

    @Override
    public void show() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        // A copy of items, so clearing and refilling the adapter while filtering leaves the full
        // list intact.
        final ArrayAdapter<T> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(items));
        if (searchable) {
            EditText searchEdit = new EditText(getContext());
            searchEdit.setHint(searchHint);
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    adapter.clear();
                    for (T item : items) {
                        // contains is case-sensitive, and an empty filter matches every item and
                        // restores the full list; the filter "ab" keeps "cab" but not "AB".
                        if (String.valueOf(item).contains(s)) {
                            adapter.add(item);
                        }
                    }
                }
            });
            layout.addView(searchEdit);
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        // getItem reads the visible, possibly filtered, row, not the same index in the full list.
        listView.setOnItemClickListener((parent, view, position, id) -> select(adapter.getItem(position)));
        layout.addView(listView);
        setContentView(layout);
        super.show();
    }

    private void select(T item) {
        selectedItem = item;
        if (listener != null) {
            listener.onSelected(item);
        }
    }

    public void onSearchResult(Intent data) {
        int position = data == null ? -1 : data.getIntExtra("position", -1);
        // An absent Intent or extra gives -1; any index outside the full list selects nothing.
        if (position >= 0 && position < items.size()) {
            select(items.get(position));
        }
    }
}
