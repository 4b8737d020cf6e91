/*
 * Holds one process-wide listener and opens GroupListActivity in pick mode. When the user taps a
 * group, that activity calls onPicked, which passes the list to the listener if one is still set.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.Group;

import java.util.List;

/**
 * Lets the user pick groups from the group list; the picked ones go to the listener.
 */
public class GroupPicker {

    public interface GroupListListener {
        void onGroupsSelected(List<Group> groups);
    }

    private static final GroupPicker INSTANCE = new GroupPicker();
    private GroupListListener listener;

    public static GroupPicker getInstance() {
        return INSTANCE;
    }

    public void setListener(GroupListListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Package-private, so only classes in this package deliver picks. With no listener, the picked
     * groups are dropped.
     */
    void onPicked(List<Group> groups) {
        if (listener != null) {
            listener.onGroupsSelected(groups);
        }
    }

    public static void open(Activity activity) {
        open(activity, null);
    }

    public static void open(Activity activity, String title) {
        Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("pick", true);
        // A null title leaves the list activity's own title in place.
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}
