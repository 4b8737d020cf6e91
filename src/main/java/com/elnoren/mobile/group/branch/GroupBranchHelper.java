package com.elnoren.mobile.group.branch;

import android.app.Activity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.resource.Resource;

/**
 * Picks groups to forward to from the group list (GroupPicker); the picked ones go to the group
 * list listener until release.
 */
public class GroupBranchHelper {

    public interface GroupListListener extends GroupPicker.GroupListListener {
    }

    public interface GroupSelectListener {
        void onGroupSelected(Group group, TopicFolder folder);
    }

    private static final GroupBranchHelper instance = new GroupBranchHelper();
    private GroupListListener groupListListener;

    public static GroupBranchHelper getInstance() {
        return instance;
    }

    public void setGroupListListener(GroupListListener listener) {
        groupListListener = listener;
    }

    /** Opens the group list to pick from; the resource forwarded and the mode do not change it. */
    public static void selectGroups(Activity activity, int requestCode, int mode, Resource resource) {
        GroupPicker.getInstance().setListener(instance.groupListListener);
        GroupPicker.open(activity);
    }

    public void release() {
        if (groupListListener != null) {
            GroupPicker.getInstance().clearListener();
        }
        groupListListener = null;
    }
}
