package com.elnoren.mobile.chat.bean;

import com.hyphenate.chat.EMGroup;

import java.util.List;

/**
 * A chat group as the chat screens show it: the IM group it wraps.
 */
public class ChatGroupInfo2 {

    private final EMGroup group;

    public ChatGroupInfo2(EMGroup group) {
        this.group = group;
    }

    public EMGroup getGroup() {
        return group;
    }

    public int getMemberCount() {
        return group.getMemberCount();
    }

    public List<String> getMembers() {
        return group.getMembers();
    }

    public String getGroupId() {
        return group.getGroupId();
    }

    public String getOwnerId() {
        return group.getOwner();
    }
}
