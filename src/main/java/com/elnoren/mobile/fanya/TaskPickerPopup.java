/*
 * Shows a class's tasks in an AlertDialog. show filters the given rows down to ITEM_TASK ones and
 * lists their titles. A tapped task, the task-library button or the dialog's close is reported
 * through the listener from setListener. Every callback checks for a null listener, so show works
 * without one and simply reports nothing.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.TaskItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The task picker of a class: the task rows of the list (labels left out) and the task library.
 */
public class TaskPickerPopup {

    public interface TaskPickerListener {
        void onDismiss();

        void onTaskClick(TaskItem taskItem);

        void onMissionLibraryClick();
    }

    private TaskPickerListener listener;

    public void setListener(TaskPickerListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, List<TaskItem> list, View anchor) {
        final List<TaskItem> tasks = new ArrayList<>();
        for (TaskItem item : list) {
            // itemType is stored as an int, so it is compared with the enum's ordinal, and
            // reordering ItemType would change which rows pass. Example: ITEM_TASK has ordinal 2,
            // so only rows built with itemType 2 are kept.
            if (item.getItemType() == TaskItem.ItemType.ITEM_TASK.ordinal()) {
                tasks.add(item);
            }
        }
        // Row indexes map into tasks, not into the original list, because labels were dropped.
        // Example: with rows [label, taskA, label, taskB], tapping row 1 gives taskB.
        String[] texts = new String[tasks.size()];
        for (int i = 0; i < tasks.size(); i++) {
            texts[i] = tasks.get(i).getTitle();
        }
        new AlertDialog.Builder(activity)
                .setItems(texts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onTaskClick(tasks.get(which));
                        }
                    }
                })
                .setPositiveButton(R.string.attach_mission_libarary, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onMissionLibraryClick();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                }).show();
    }
}
