package com.elnoren.mobile.group.ui;

import android.content.Context;

import com.elnoren.mobile.group.Group;

import java.util.List;

/**
 * Puts the groups something was forwarded to at the head of the forward history (type 1 a group,
 * 3 a school department group).
 */
public class GroupUpdateHelper {

    public void updateGroups(Context context, List<Group> groups) {
        for (Group group : groups) {
            new ConversationOpener().addHistory(context, 1, group.getId(), group.getName());
        }
    }

    public void updateDeptGroups(Context context, List<Group> groups) {
        for (Group group : groups) {
            new ConversationOpener().addHistory(context, 3, group.getId(), group.getName());
        }
    }
}
