package com.elnoren.mobile.chat.ui;

/**
 * What a chat group's members can be asked to do from its details.
 */
public class GroupActions {

    public interface Listener {

        void onToggleEditMode();

        void onKickMember(String uid, int kickItem, int pos);

        void openAddMemberPicker();

        void onRequestFriend(String uid);
    }
}
