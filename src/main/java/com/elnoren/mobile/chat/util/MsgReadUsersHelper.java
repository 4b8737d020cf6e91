/*
 * Splits the read acks of a group message into lists of users who have and have not read it. A new
 * MsgReadUsers is built on each call.
 */
package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.hyphenate.chat.EMClient;

import java.util.Map;

/**
 * Who read a group message, from the IM client's read receipts.
 */
public class MsgReadUsersHelper {

    private static final MsgReadUsersHelper instance = new MsgReadUsersHelper();

    public static MsgReadUsersHelper getInstance() {
        return instance;
    }

    public MsgReadUsers getReadUsers(String msgId) {
        MsgReadUsers users = new MsgReadUsers();
        // Each key goes to the read list when its value is true and to the unread list otherwise.
        for (Map.Entry<String, Boolean> ack : EMClient.getInstance().chatManager().fetchGroupReadAcks(msgId).entrySet()) {
            (ack.getValue() ? users.getReadUsers() : users.getUnreadUsers()).add(ack.getKey());
        }
        return users;
    }
}
