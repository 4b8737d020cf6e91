package com.elnoren.mobile.chat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The members a group message went to, those who read it and those who did not.
 */
public class MsgReadUsers {

    private final List<String> readUsers = new ArrayList<>();
    private final List<String> unreadUsers = new ArrayList<>();

    public List<String> getReadUsers() {
        return readUsers;
    }

    public List<String> getUnreadUsers() {
        return unreadUsers;
    }

    public int getReadUserCount() {
        return readUsers.size();
    }

    public int size() {
        return readUsers.size() + unreadUsers.size();
    }
}
