package com.elnoren.mobile.group.dao;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.ui.ConversationOpener;
import com.elnoren.study.account.model.Account;

/**
 * The forward history table (kept by ConversationOpener), per user.
 */
public class GroupForwardDao {

    private final Context context;

    public GroupForwardDao(Context context) {
        this.context = context;
    }

    /** Deletes the user's entry for that target. */
    public void deleteHistory(String uid, String id, int targetType) {
        Account account = new Account();
        account.setUid(uid);
        ForwardHistory history = new ForwardHistory();
        history.setId(id);
        history.setTargetType(targetType);
        new ConversationOpener().removeHistory(context, account, history);
    }
}
