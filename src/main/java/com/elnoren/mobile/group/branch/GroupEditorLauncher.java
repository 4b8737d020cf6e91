package com.elnoren.mobile.group.branch;

import android.app.Activity;

/**
 * Opens the editor of a group or a folder of groups.
 */
public class GroupEditorLauncher {

    public static void launch(Activity activity, GroupId groupId, int requestCode, int mode) {
        activity.startActivityForResult(GroupFolderEditorActivity.createIntent(activity, groupId), requestCode);
    }
}
