// Part of the plain stand-in for the Hyphenate IM SDK (not served here): groups are kept in memory
// once fetched from the IM server stand-in (http://im.example/groups/<id>:
// {"groupName":...,"owner":...,"members":[...]}).
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class EMGroupManager {

    private final Map<String, EMGroup> groups = new HashMap<>();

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
}
