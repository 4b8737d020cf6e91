package com.elnoren.study.contacts.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.ContactManager;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.Http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches persons by uid from the contacts backend and keeps them in the ContactManager.
 */
public class ContactLoader {

    private static final String USERS_URL = "http://learn.example/apis/contacts/getUsers?uids=";
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ContactLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ContactLoader from(Context context) {
        return new ContactLoader(context);
    }

    /**
     * Loads the persons on a worker thread; callback hears on the main thread the persons found,
     * or null when none was found.
     */
    public void load(final List<String> uids, final TaskCallback callback) {
        final String url = USERS_URL + TextUtils.join(",", uids);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ContactPersonInfo> found = new ArrayList<>();
                try {
                    JSONArray list = new JSONObject(Http.get(url)).optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        ContactPersonInfo person = new ContactPersonInfo();
                        person.setUid(item.optString("uid"));
                        person.setPuid(item.optString("puid"));
                        person.setName(item.optString("name"));
                        ContactManager.getInstance(context).savePerson(person);
                        // only an asked-for person counts as found: callers ask again while any is
                        if (uids.contains(person.getUid())) {
                            found.add(person);
                        }
                    }
                } catch (Exception e) {
                    // none found
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute(found.isEmpty() ? null : found);
                    }
                });
            }
        }).start();
    }
}
