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

    private static ContactGroupStore instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final SharedPreferences prefs;
    private final List<PersonGroup> groups = new ArrayList<PersonGroup>();
    private final String key = key();

    private ContactGroupStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("person_groups", Context.MODE_PRIVATE);
        List<PersonGroup> stored = gson.fromJson(prefs.getString(key, "[]"), new TypeToken<List<PersonGroup>>() {
        }.getType());
        groups.addAll(stored);
    }

    public static synchronized ContactGroupStore getInstance(Context context) {
        if (instance == null || !instance.key.equals(key())) {
            instance = new ContactGroupStore(context);
        }
        return instance;
    }

    private static String key() {
        return "groups_" + AccountManager.getInstance().getUid();
    }

    public static List<PersonGroup> getPersonGroups() {
        return instance == null ? new ArrayList<PersonGroup>() : instance.groups;
    }

    public PersonGroup getPersonGroup(String id) {
        for (PersonGroup group : groups) {
            if (("" + group.getId()).equals(id)) {
                return group;
            }
        }
        return null;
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
                        Map<String, String> form = new LinkedHashMap<String, String>();
                        form.put("uid", AccountManager.getInstance().getUid());
                        form.put("name", input.getText().toString().trim());
                        request("create", form, null, callback);
                    }
                }).show();
    }

    private Map<String, String> groupForm(String fromId, String toId, List<ContactPersonInfo> persons) {
        StringBuilder uids = new StringBuilder();
        for (int i = 0; persons != null && i < persons.size(); i++) {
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
                        if (data.getResult() == 1 && data.getData() != null) {
                            groups.add(data.getData());
                            prefs.edit().putString(key, gson.toJson(groups)).commit();
                        }
                        result = data;
                    } else {
                        result = gson.fromJson(text, clazz);
                    }
                } finally {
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
