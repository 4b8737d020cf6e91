package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.chat.bean.ChatGroupInfo2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

/**
 * The chat groups the user is in, as the IM client knows them.
 */
public class AtMeStore {

    /**
     * The group, or null when the IM client does not know it.
     */
    public static ChatGroupInfo2 getGroup(String groupId) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        return group == null ? null : new ChatGroupInfo2(group);
    }

    /**
     * Keeps the message in its group's conversation.
     */
    public static void saveMessage(EMMessage message) {
        EMClient.getInstance().chatManager().saveMessage(message);
    }
}
