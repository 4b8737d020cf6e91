package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's recent forward targets in preferences ("<uid>_forward_history") as JSON,
 * newest first, at most 10.
 */
public class ConversationOpener {

    private static final int MAX = 10;

    public void saveGroup(Context context, Group group) {
        if (group == null || group.getId() == null) {
            return;
        }
        addHistory(context, 1, group.getId(), group.getName());
    }

    /** Puts each notebook forwarded to at the head of the history. */
    public void updateNotebooks(Context context, List<NoteBook> notebooks) {
        for (NoteBook notebook : notebooks) {
            addHistory(context, 2, notebook.getCid(), notebook.getName());
        }
    }

    /** Puts the place at the head of the history, dropping its older entry. */
    public void addHistory(Context context, int type, String id, String name) {
        Account account = AccountManager.getInstance().getAccount();
        ForwardHistory history = new ForwardHistory();
        history.setTargetType(type);
        history.setId(id);
        history.setName(name);
        history.setUserId(account.getUid());
        history.setTime(System.currentTimeMillis());
        saveHistory(context, account, history);
    }

    public void saveHistory(Context context, Account account, ForwardHistory history) {
        List<ForwardHistory> list = getHistories(context, account);
        for (int i = list.size() - 1; i >= 0; i--) {
            ForwardHistory h = list.get(i);
            if (h.getTargetType() == history.getTargetType() && String.valueOf(history.getId()).equals(String.valueOf(h.getId()))) {
                list.remove(i);
            }
        }
        list.add(0, history);
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        prefs(context).edit().putString(key(account), JsonHelper.getGson().toJson(list)).commit();
    }

    public List<ForwardHistory> loadHistories(Context context) {
        return getHistories(context, AccountManager.getInstance().getAccount());
    }

    public List<ForwardHistory> getHistories(Context context, Account account) {
        String json = prefs(context).getString(key(account), null);
        List<ForwardHistory> list = json == null ? null
                : JsonHelper.getGson().<List<ForwardHistory>>fromJson(json, new TypeToken<List<ForwardHistory>>() {
        }.getType());
        return list == null ? new ArrayList<ForwardHistory>() : list;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("forward_history", Context.MODE_PRIVATE);
    }

    private static String key(Account account) {
        return account.getUid() + "_forward_history";
    }
}
