package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.bean.ChatGroupInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own settings of the chat groups, by group id.
 */
public class ChatInfoHelper {

    private static final ChatInfoHelper instance = new ChatInfoHelper();
    private final Map<String, ChatGroupInfo> groups = new HashMap<>();

    public static ChatInfoHelper getInstance() {
        return instance;
    }

    /** The group's settings, or null when none were kept. */
    public synchronized ChatGroupInfo getGroupInfo(String groupId) {
        return groups.get(groupId);
    }

    public synchronized ChatGroupInfo obtainGroupInfo(String groupId) {
        ChatGroupInfo info = groups.get(groupId);
        if (info == null) {
            info = new ChatGroupInfo();
            groups.put(groupId, info);
        }
        return info;
    }
}
