package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's recent forward targets, newest first, at most 10.
 */
public class ConversationOpener {

    private static final int MAX = 10;

    public void saveGroup(Context context, Group group) {
        if (group == null || group.getId() == null) {
            return;
        }
        Account account = AccountManager.getInstance().getAccount();
        ForwardHistory history = new ForwardHistory();
        history.setId(group.getId());
        history.setName(group.getName());
        history.setTargetType(1);
        history.setUserId(account.getUid());
        saveHistory(context, account, history);
    }

    public void saveHistory(Context context, Account account, ForwardHistory history) {
        List<ForwardHistory> list = getHistories(context, account);
        for (int i = list.size() - 1; i >= 0; i--) {
            ForwardHistory h = list.get(i);
            if (h.getTargetType() == history.getTargetType() && history.getId().equals(h.getId())) {
                list.remove(i);
            }
        }
        list.add(0, history);
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        prefs(context).edit().putString(account.getUid(), JsonHelper.getGson().toJson(list)).commit();
    }

    public List<ForwardHistory> getHistories(Context context, Account account) {
        String json = prefs(context).getString(account.getUid(), null);
        List<ForwardHistory> list = json == null ? null
                : JsonHelper.getGson().<List<ForwardHistory>>fromJson(json, new TypeToken<List<ForwardHistory>>() {
        }.getType());
        return list == null ? new ArrayList<ForwardHistory>() : list;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("forward_history", Context.MODE_PRIVATE);
    }
}
