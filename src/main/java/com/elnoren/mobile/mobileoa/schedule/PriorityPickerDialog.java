/*
 * Wraps a single-choice AlertDialog of three priorities. The chosen index, 0 to 2, is kept in
 * priority, reported through Callback and preselected the next time show runs.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Picks a schedule's priority: 0 low, 1 middle, 2 high.
 */
public class PriorityPickerDialog {

    private final Context context;
    private Callback callback;
    private int priority;
    private AlertDialog dialog;

    public PriorityPickerDialog(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPriority(int priority) {
        this.priority = priority;
        if (dialog != null) {
            // The list index equals the priority, so the value must be 0 to 2; the list is only
            // touched once show has built the dialog.
            dialog.getListView().setItemChecked(priority, true);
        }
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).setTitle("优先级")
                .setSingleChoiceItems(new String[]{"低", "中", "高"}, priority, (d, which) -> {
                    priority = which;
                    callback.onPriorityChanged(which);
                    d.dismiss();
                }).show();
    }

    public interface Callback {
        void onPriorityChanged(int priority);
    }
}
