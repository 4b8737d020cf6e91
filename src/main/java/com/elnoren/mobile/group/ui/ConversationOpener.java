package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's forward history, kept in preferences ("<uid>_forward_history") as JSON, newest first.
 */
public class ConversationOpener {

    public List<ForwardHistory> loadHistories(Context context) {
        String json = prefs(context).getString(key(), null);
        List<ForwardHistory> list = json == null ? null
                : JsonHelper.getGson().fromJson(json, new TypeToken<List<ForwardHistory>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** Puts each notebook forwarded to at the head of the history. */
    public void updateNotebooks(Context context, List<NoteBook> notebooks) {
        for (NoteBook notebook : notebooks) {
            addHistory(context, 2, notebook.getCid(), notebook.getName());
        }
    }

    /** Puts the place at the head of the history, dropping its older entry. */
    public void addHistory(Context context, int type, String id, String name) {
        List<ForwardHistory> list = loadHistories(context);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getType() == type && String.valueOf(list.get(i).getId()).equals(String.valueOf(id))) {
                list.remove(i);
            }
        }
        ForwardHistory history = new ForwardHistory();
        history.setType(type);
        history.setId(id);
        history.setName(name);
        history.setTime(System.currentTimeMillis());
        list.add(0, history);
        prefs(context).edit().putString(key(), JsonHelper.getGson().toJson(list)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("forward_history", Context.MODE_PRIVATE);
    }

    private static String key() {
        return AccountManager.getInstance().getAccount().getUid() + "_forward_history";
    }
}
