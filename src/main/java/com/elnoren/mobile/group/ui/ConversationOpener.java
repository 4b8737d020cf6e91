/*
 * Stores each account's forward targets as one JSON array of ForwardHistory in the
 * "forward_history" preferences file. Every write reads the whole list, changes it and writes it
 * back with commit, so a later call always sees earlier ones. An entry is identified by its target
 * type plus its id compared as strings; the typed save methods use type 1 for groups, 2 for
 * notebooks, 3 for chats and 4 for folders and keep extra JSON on the entry. saveHistory moves an
 * entry to the front and trims to MAX; loadHistories drops hidden entries and orders pinned ones
 * first.
 */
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

    /**
     * Cap on stored entries; when an eleventh is added, the oldest at the tail is dropped.
     */
    private static final int MAX = 10;

    public void saveGroup(Context context, Group group) {
        // A group without an id is not recorded.
        if (group == null || group.getId() == null) {
            return;
        }
        addHistory(context, 1, group.getId(), group.getName(), JsonHelper.getGson().toJson(group));
    }

    /** Puts each notebook forwarded to at the head of the history. */
    public void updateNotebooks(Context context, List<NoteBook> notebooks) {
        // Each notebook is put at the head in turn, so the last notebook in the list ends up
        // first.
        for (NoteBook notebook : notebooks) {
            addHistory(context, 2, notebook.getCid(), notebook.getName(), JsonHelper.getGson().toJson(notebook));
        }
    }

    /** Puts the place at the head of the history, dropping its older entry. */
    public void addHistory(Context context, int type, String id, String name) {
        addHistory(context, type, id, name, null);
    }

    /** A chat conversation (3), keeping its type and picture. */
    public void saveHistory(Context context, com.elnoren.mobile.chat.ConversationInfo conversation) {
        // Only the conversation's type and picture are kept as its extra JSON.
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("type", conversation.getType());
        json.addProperty("pic", conversation.getPic());
        addHistory(context, 3, conversation.getId(), conversation.getTitle(), json.toString());
    }

    /** A folder of the user's collection (4). */
    public void saveHistory(Context context, com.elnoren.mobile.resource.Resource folder) {
        addHistory(context, 4, folder.getKey(), com.elnoren.mobile.resource.ResourceUtils.getTitle(folder), JsonHelper.getGson().toJson(folder));
    }

    /**
     * Every entry is stamped with the current time in milliseconds and the current account's uid,
     * and is stored under that account's key.
     */
    private void addHistory(Context context, int type, String id, String name, String json) {
        Account account = AccountManager.getInstance().getAccount();
        ForwardHistory history = new ForwardHistory();
        history.setTargetType(type);
        history.setId(id);
        history.setName(name);
        history.setUserId(account.getUid());
        history.setTime(System.currentTimeMillis());
        history.setJson(json);
        saveHistory(context, account, history);
    }

    public void saveHistory(Context context, Account account, ForwardHistory history) {
        List<ForwardHistory> list = getHistories(context, account);
        // Walks backwards so removing by index skips nothing; every entry with the same type and
        // id goes, not just the first. String.valueOf makes two null ids match, as "null".
        for (int i = list.size() - 1; i >= 0; i--) {
            ForwardHistory h = list.get(i);
            if (h.getTargetType() == history.getTargetType() && String.valueOf(history.getId()).equals(String.valueOf(h.getId()))) {
                // A pinned entry stays pinned when it is used again.
                history.setTopSign(Math.max(history.getTopSign(), h.getTopSign()));
                list.remove(i);
            }
        }
        // The new entry always takes index 0, so the list stays newest first.
        list.add(0, history);
        // Example: ten stored plus the new one makes 11, so the last entry is removed.
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        prefs(context).edit().putString(key(account), JsonHelper.getGson().toJson(list)).commit();
    }

    /** The shown entries: pinned ones first (last pinned first), then the others newest first. */
    public List<ForwardHistory> loadHistories(Context context) {
        List<ForwardHistory> shown = new ArrayList<>();
        // Hidden entries stay in storage, still count toward MAX, but are left out here.
        for (ForwardHistory history : getHistories(context, AccountManager.getInstance().getAccount())) {
            if (!history.isHidden()) {
                shown.add(history);
            }
        }
        // Higher topSign sorts first; among pinned entries (topSign 1) the larger updateTime comes
        // first. Equal unpinned entries compare as 0 and the sort is stable, so they keep their
        // stored newest-first order.
        java.util.Collections.sort(shown, new java.util.Comparator<ForwardHistory>() {
            @Override
            public int compare(ForwardHistory a, ForwardHistory b) {
                if (a.getTopSign() != b.getTopSign()) {
                    return b.getTopSign() - a.getTopSign();
                }
                return a.getTopSign() == 1 ? Long.compare(b.getUpdateTime(), a.getUpdateTime()) : 0;
            }
        });
        return shown;
    }

    /** Stores the entry's changed pin. */
    public void updateHistory(Context context, ForwardHistory history) {
        Account account = AccountManager.getInstance().getAccount();
        List<ForwardHistory> list = getHistories(context, account);
        // Copies only topSign and updateTime onto every matching stored entry; the stored order is
        // unchanged.
        for (ForwardHistory h : list) {
            if (same(h, history)) {
                h.setTopSign(history.getTopSign());
                h.setUpdateTime(history.getUpdateTime());
            }
        }
        store(context, account, list);
    }

    /** Keeps the entry but no longer shows it. */
    public void hideHistory(Context context, Account account, ForwardHistory history) {
        List<ForwardHistory> list = getHistories(context, account);
        for (ForwardHistory h : list) {
            if (same(h, history)) {
                h.setHidden(true);
            }
        }
        store(context, account, list);
    }

    public void removeHistory(Context context, ForwardHistory history) {
        removeHistory(context, AccountManager.getInstance().getAccount(), history);
    }

    public void removeHistory(Context context, Account account, ForwardHistory history) {
        List<ForwardHistory> list = getHistories(context, account);
        // Backwards so every matching entry is removed without skipping the one after a removal.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (same(list.get(i), history)) {
                list.remove(i);
            }
        }
        store(context, account, list);
    }

    public void removeConversationHistory(Context context, com.elnoren.mobile.chat.ConversationInfo conversation) {
        // Only type and id are set, because same() compares nothing else.
        ForwardHistory history = new ForwardHistory();
        history.setTargetType(3);
        history.setId(conversation.getId());
        removeHistory(context, history);
    }

    private static boolean same(ForwardHistory a, ForwardHistory b) {
        return a.getTargetType() == b.getTargetType() && String.valueOf(a.getId()).equals(String.valueOf(b.getId()));
    }

    private void store(Context context, Account account, List<ForwardHistory> list) {
        prefs(context).edit().putString(key(account), JsonHelper.getGson().toJson(list)).commit();
    }

    public List<ForwardHistory> getHistories(Context context, Account account) {
        // No stored value, or JSON that parses to null, gives a new empty list, so callers can
        // always add to the result.
        String json = prefs(context).getString(key(account), null);
        List<ForwardHistory> list = json == null ? null
                : JsonHelper.getGson().<List<ForwardHistory>>fromJson(json, new TypeToken<List<ForwardHistory>>() {
        }.getType());
        return list == null ? new ArrayList<ForwardHistory>() : list;
    }

    private static SharedPreferences prefs(Context context) {
        // One file for all accounts; the uid in the key keeps their lists apart.
        return context.getSharedPreferences("forward_history", Context.MODE_PRIVATE);
    }

    /** Opens the chat of the conversation. */
    public void open(Context context, com.elnoren.mobile.chat.ConversationInfo conversation) {
        android.content.Intent intent = new android.content.Intent(context, com.elnoren.mobile.chat.ui.ChattingActivity.class);
        // The chat screen gets the conversation id under the "imGroupName" extra.
        intent.putExtra("imGroupName", conversation.getId());
        context.startActivity(intent);
    }

    private static String key(Account account) {
        // Example: uid "42" gives key "42_forward_history".
        return account.getUid() + "_forward_history";
    }
}
