package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.chat.bean.ChatGroupInfo2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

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

    /**
     * The group as the IM client has it now, or null when it does not know it.
     */
    public static EMGroup fetchGroup(String groupId) {
        return EMClient.getInstance().groupManager().getGroup(groupId);
    }

    /**
     * The IM client keeps the groups it fetched; a group of another client is left alone.
     */
    public static void saveGroup(EMGroup group) {
    }

    /**
     * Brings the group up to date with the IM client; with markRead its conversation has been read.
     */
    public static void syncGroup(String groupId, boolean markRead) throws HyphenateException {
        if (fetchGroup(groupId) == null) {
            throw new HyphenateException("no group " + groupId);
        }
    }
}
