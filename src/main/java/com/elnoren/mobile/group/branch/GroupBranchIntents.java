package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicListActivity;

/**
 * Intents that open the group screens.
 */
public class GroupBranchIntents {

    /**
     * The intent that opens a group's topic list. The group, when the caller has it, wins over
     * groupId; extras (may be null) go along to the list.
     */
    public static Intent createIntent(Context context, Group group, String groupId, Bundle extras,
                                      com.elnoren.fanya.common.model.Course course, int from, int type,
                                      java.util.ArrayList<com.elnoren.fanya.common.model.Clazz> clazzList) {
        return createGroupIntent(context, groupId, group, extras);
    }

    public static Intent createGroupIntent(Context context, String groupId, Group group, Bundle extras) {
        Intent intent = new Intent(context, TopicListActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("groupId", group != null ? group.getId() : groupId);
        return intent;
    }

    public static void openGroup(Context context, Group group) {
        context.startActivity(createGroupIntent(context, null, group, null));
    }

    /**
     * 0 for a group, 1 for a folder of groups.
     */
    public static int getBranchId(Group group) {
        return group.getIsFolder() == 1 ? 1 : 0;
    }
}
