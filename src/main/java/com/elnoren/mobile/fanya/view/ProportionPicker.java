/*
 * Shows a single-choice dialog over the strings given to setData, with the entry at
 * setSelectedIndex marked. The setters only store values, so they must run before show. Choosing a
 * row closes the dialog and passes its position and text to the listener; backing out of the
 * dialog calls onCancel instead.
 */
package com.elnoren.mobile.fanya.view;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one proportion ("0%" ... "100%") from a list in a dialog.
 */
public class ProportionPicker {

    public interface OnProportionSelectListener {
        void onSelected(int position, String text);

        void onCancel();
    }

    private final Context context;
    private String title;
    /**
     * Starts empty, so show without setData lists nothing; setData keeps the caller's list itself
     * rather than a copy.
     */
    private List<String> data = new ArrayList<>();
    private int selectedIndex;
    private OnProportionSelectListener listener;
    private int type;

    public ProportionPicker(Context context) {
        this.context = context;
    }

    /**
     * The list shows as many rows as the screen allows.
     */
    public void setVisibleItems(int count) {
    }

    /**
     * What is picked: 3 a score, shown as the title; others proportions.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnProportionSelectListener(OnProportionSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Type 3 with no title falls back to the built-in score title; in every other case title
        // is used as given, and it may be null.
        new AlertDialog.Builder(context)
                .setTitle(type == 3 && title == null ? "分数" : title)
                .setSingleChoiceItems(data.toArray(new String[0]), selectedIndex, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        // which is the tapped row's index in data, so the text passed is the row
                        // the user saw.
                        listener.onSelected(which, data.get(which));
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
