// Part of the plain stand-in for the Hyphenate IM SDK (not served here): groups are kept in memory
// once fetched from the IM server stand-in (http://im.example/groups/<id>:
// {"groupName":...,"owner":...,"members":[...]}).
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    private final Map<String, EMGroup> groups = new HashMap<>();
    private final List<EMGroupChangeListener> listeners = new ArrayList<>();

    EMGroupManager() {
    }

    /** The group, fetched once; null for a group the server does not know. */
    public synchronized EMGroup getGroup(String groupId) {
        EMGroup group = groups.get(groupId);
        if (group == null && groupId != null) {
            JsonObject json = ImServer.get("groups/" + groupId);
            if (json != null) {
                group = new EMGroup();
                group.groupId = groupId;
                group.groupName = json.has("groupName") ? json.get("groupName").getAsString() : groupId;
                group.owner = json.has("owner") ? json.get("owner").getAsString() : null;
                if (json.has("members")) {
                    for (JsonElement member : json.getAsJsonArray("members")) {
                        group.members.add(member.getAsString());
                    }
                }
                groups.put(groupId, group);
            }
        }
        return group;
    }

    public synchronized void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    /** Adds the users to the known group; each join is reported to the listeners. */
    public void addUsersToGroup(String groupId, String[] newMembers) throws HyphenateException {
        EMGroup group = knownGroup(groupId);
        for (String member : newMembers) {
            if (!group.members.contains(member)) {
                group.members.add(member);
                for (EMGroupChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onMemberJoined(groupId, member);
                }
            }
        }
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        EMGroup group = knownGroup(groupId);
        if (!group.members.remove(username)) {
            throw new HyphenateException(username + " is not in " + groupId);
        }
        for (EMGroupChangeListener listener : new ArrayList<>(listeners)) {
            listener.onMemberExited(groupId, username);
        }
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        knownGroup(groupId);
        synchronized (this) {
            groups.remove(groupId);
        }
    }

    /**
     * This stub checks no ownership, while the SDK lets only the group's owner destroy it and
     * throws HyphenateException for anyone else.
     */
    public void destroyGroup(String groupId) throws HyphenateException {
        knownGroup(groupId);
        synchronized (this) {
            groups.remove(groupId);
        }
    }

    private EMGroup knownGroup(String groupId) throws HyphenateException {
        EMGroup group = getGroup(groupId);
        if (group == null) {
            throw new HyphenateException("no group " + groupId);
        }
        return group;
    }

    public void changeGroupName(String groupId, String newName) throws HyphenateException {
        knownGroup(groupId).groupName = newName;
    }
}
