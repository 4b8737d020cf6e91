/*
 * Keeps one account's person groups, and the group each person is filed under, in the
 * "person_groups" preferences file under keys built from the signed-in uid. It also sends group
 * changes to the backend. getInstance builds a fresh store whenever the uid changes, so each
 * account sees only its own lists. Both lists load in the constructor, and every change writes the
 * whole list back as JSON. Requests run through BackgroundExecutor and report on the main thread,
 * and a created group is kept before the callback hears of it.
 */
package com.elnoren.study.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.library.util.BackgroundExecutor;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's person groups, kept on the device, and the backend requests that change them: add
 * persons to a group (replies a TDataList), move them between groups and create a group (a TData).
 */
public class ContactGroupStore {

    /**
     * Replaced, not cleared, when the signed-in uid changes; the old store keeps its lists but is
     * no longer returned.
     */
    private static ContactGroupStore instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final SharedPreferences prefs;
    private final List<PersonGroup> groups = new ArrayList<PersonGroup>();
    /**
     * Fixed when the store is built. For example, uid 42 gives "groups_42", and nobody signed in
     * gives "groups_null". The members entry then uses "members_groups_42".
     */
    private final String key = key();
    private final List<ContactPersonInfo> members = new ArrayList<ContactPersonInfo>();

    private ContactGroupStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("person_groups", Context.MODE_PRIVATE);
        // A missing entry reads as "[]", an empty list.
        List<PersonGroup> stored = gson.fromJson(prefs.getString(key, "[]"), new TypeToken<List<PersonGroup>>() {
        }.getType());
        groups.addAll(stored);
        List<ContactPersonInfo> filed = gson.fromJson(prefs.getString("members_" + key, "[]"), new TypeToken<List<ContactPersonInfo>>() {
        }.getType());
        members.addAll(filed);
    }

    public static synchronized ContactGroupStore getInstance(Context context) {
        // The key is rebuilt from the current uid on each call and compared with the kept one, so
        // after an account switch the caller gets a store for the new uid.
        if (instance == null || !instance.key.equals(key())) {
            instance = new ContactGroupStore(context);
        }
        return instance;
    }

    private static String key() {
        return "groups_" + AccountManager.getInstance().getUid();
    }

    public static List<PersonGroup> getPersonGroups() {
        // Returns the live list, so groups added by saveGroup show through it; with no store yet,
        // it returns a new empty list.
        return instance == null ? new ArrayList<PersonGroup>() : instance.groups;
    }

    public PersonGroup getPersonGroup(String id) {
        for (PersonGroup group : groups) {
            // Ids are compared as text, so id 7 matches "7", and a null argument never matches.
            if (("" + group.getId()).equals(id)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Reports the stored groups (getPersonGroups) to the callback on the main thread.
     */
    public void loadGroups(final TaskCallback callback) {
        // Posted even when called from the main thread, so the callback always runs after this
        // call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPostExecute(groups);
            }
        });
    }

    public List<PersonGroup> getGroupsByUid(String uid) {
        List<PersonGroup> found = new ArrayList<PersonGroup>();
        for (ContactPersonInfo member : members) {
            // Filings whose group this store does not keep are skipped; uid must not be null,
            // since equals is called on it.
            if (uid.equals(member.getUid()) && getPersonGroup("" + member.getGid()) != null) {
                found.add(getPersonGroup("" + member.getGid()));
            }
        }
        return found;
    }

    public List<PersonGroup> getGroupsByPuid(String puid) {
        List<PersonGroup> found = new ArrayList<PersonGroup>();
        for (ContactPersonInfo member : members) {
            if (puid.equals(member.getPuid()) && getPersonGroup("" + member.getGid()) != null) {
                found.add(getPersonGroup("" + member.getGid()));
            }
        }
        return found;
    }

    /** Keeps a group the server made; one already kept is left as it is. */
    public synchronized void saveGroup(PersonGroup group) {
        // Duplicates are judged by id, and the list is written only when a group is added.
        if (getPersonGroup("" + group.getId()) == null) {
            groups.add(group);
            prefs.edit().putString(key, gson.toJson(groups)).commit();
        }
    }

    /** Files the persons under their groups (gid). */
    public synchronized void addContacts(List<ContactPersonInfo> persons) {
        // Removing first keeps one entry per gid, uid and puid, so filing the same person again
        // does not duplicate it.
        removeContacts(persons);
        members.addAll(persons);
        prefs.edit().putString("members_" + key, gson.toJson(members)).commit();
    }

    public synchronized void removeContacts(List<ContactPersonInfo> persons) {
        for (ContactPersonInfo person : persons) {
            // Walking backwards lets remove(i) run without skipping the next entry.
            for (int i = members.size() - 1; i >= 0; i--) {
                ContactPersonInfo member = members.get(i);
                // A match needs the same gid, uid and puid. String.valueOf turns null into "null",
                // so two null uids or two null puids count as equal.
                if (member.getGid() == person.getGid() && String.valueOf(member.getUid()).equals(String.valueOf(person.getUid()))
                        && String.valueOf(member.getPuid()).equals(String.valueOf(person.getPuid()))) {
                    members.remove(i);
                }
            }
        }
        // Written even when nothing was removed.
        prefs.edit().putString("members_" + key, gson.toJson(members)).commit();
    }

    public void addPersonsToGroup(String fromId, String toId, List<ContactPersonInfo> persons, AsyncTaskCallback callback) {
        request("addPersons", groupForm(fromId, toId, persons), TDataList.class, callback);
    }

    public void movePersonsToGroup(String fromId, String toId, List<ContactPersonInfo> persons, AsyncTaskCallback callback) {
        request("movePersons", groupForm(fromId, toId, persons), TData.class, callback);
    }

    /**
     * Asks for the name, then creates the group; a created group is kept.
     */
    public void createPersonGroup(Context context, final AsyncTaskCallback callback) {
        final EditText input = new EditText(context);
        input.setHint("分组名称");
        new AlertDialog.Builder(context).setTitle("新建分组").setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, and an empty name is still sent.
                        Map<String, String> form = new LinkedHashMap<String, String>();
                        form.put("uid", AccountManager.getInstance().getUid());
                        form.put("name", input.getText().toString().trim());
                        // A null class selects the create path in request, which keeps the new
                        // group.
                        request("create", form, null, callback);
                    }
                }).show();
    }

    private Map<String, String> groupForm(String fromId, String toId, List<ContactPersonInfo> persons) {
        StringBuilder uids = new StringBuilder();
        // The null check lets a null list give an empty uids value.
        for (int i = 0; persons != null && i < persons.size(); i++) {
            // Uids are joined with commas and no spaces; persons with uids "7" and "9" give "7,9".
            uids.append(i > 0 ? "," : "").append(persons.get(i).getUid());
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("uid", AccountManager.getInstance().getUid());
        form.put("fromGid", fromId);
        form.put("toGid", toId);
        form.put("uids", uids.toString());
        return form;
    }

    /**
     * Posts the form; the callback gets the reply as the class (null class: a TData of the created
     * group), or null when none came.
     */
    private void request(final String action, final Map<String, String> form, final Class<?> clazz, final AsyncTaskCallback callback) {
        // onPreExecute runs on the caller's thread before the background work starts.
        callback.onPreExecute();
        BackgroundExecutor.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                Object result = null;
                try {
                    String text = DataLoader.load(ApiUrls.getPersonGroupUrl(action), form);
                    if (clazz == null) {
                        TData<PersonGroup> data = gson.fromJson(text, new TypeToken<TData<PersonGroup>>() {
                        }.getType());
                        // Only result 1 with a group in data keeps the group; any other reply
                        // still reaches the callback.
                        if (data.getResult() == 1 && data.getData() != null) {
                            final PersonGroup created = data.getData();
                            // Posted to the same main handler ahead of the callback's post, so
                            // saveGroup runs first and getPersonGroups already holds the new group
                            // when onPostExecute is called.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveGroup(created);
                                }
                            });
                        }
                        result = data;
                    } else {
                        result = gson.fromJson(text, clazz);
                    }
                } finally {
                    // If loading or parsing throws, result stays null and this finally block still
                    // posts it, so the callback gets null.
                    final Object done = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPostExecute(done);
                        }
                    });
                }
            }
        });
    }
}
