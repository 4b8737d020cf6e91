/*
 * Shows the user's groups in a multi-choice dialog and reports the ticked ones to a single shared
 * listener when the positive button is pressed. open shows the dialog at once from GroupManager's
 * cache when it can. Otherwise it registers a one-shot GroupManager listener, triggers a load, and
 * shows the dialog when the result arrives.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.app.AlertDialog;

import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick some of their groups (loaded by GroupManager); the listener gets the ones
 * ticked.
 */
public class GroupSelector {

    public interface GroupListListener {
        void onGroupsLoaded(List<Group> groups);
    }

    private static final GroupSelector instance = new GroupSelector();
    private GroupListListener listener;

    public static GroupSelector getInstance() {
        return instance;
    }

    public void setListener(GroupListListener listener) {
        this.listener = listener;
    }

    public static void open(final Activity activity) {
        final GroupManager manager = GroupManager.getInstance(activity);
        // Loaded groups show at once, even none: a further ensureLoaded would not load nor call back.
        if (manager.isLoaded() || !manager.getGroups().isEmpty()) {
            instance.show(activity, manager.getGroups());
            return;
        }
        manager.addListener(new GroupManager.GroupsListener() {
            @Override
            public void onGroupsChanged(List<Group> groups) {
                // Removes itself first, so a later change to the groups does not open a second
                // dialog.
                manager.removeListener(this);
                // The load runs on a background thread, so the activity may be finishing by the
                // time the groups arrive; no dialog is shown then.
                if (!activity.isFinishing()) {
                    instance.show(activity, groups);
                }
            }
        });
        manager.ensureLoaded(activity);
    }

    private void show(Activity activity, final List<Group> groups) {
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).getName();
        }
        // One flag per name, set by each tick and read by the positive button to build the picked
        // list in the groups' order. For example, ticking rows 0 and 2 of three sends groups 0 and
        // 2.
        final boolean[] checked = new boolean[names.length];
        new AlertDialog.Builder(activity)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("确定", (dialog, which) -> {
                    List<Group> picked = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            picked.add(groups.get(i));
                        }
                    }
                    if (listener != null) {
                        listener.onGroupsLoaded(picked);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
