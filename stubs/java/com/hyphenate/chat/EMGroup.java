// Part of the plain stand-in for the Hyphenate IM SDK (not served here): a group as the IM server
// describes it (id, name, owner, members).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

    String groupId;
    String groupName;
    String owner;
    final List<String> members = new ArrayList<>();

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return members;
    }

    public int getMemberCount() {
        return members.size();
    }
}
