package com.elnoren.study.contacts.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.task.TaskListener;
import com.fanzhou.util.Http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which of a list of users are the signed-in user's friends, asked of the contacts backend.
 */
public class ContactFlowerManager {

    private static final String FRIEND_STATE_URL = "http://learn.example/apis/contacts/getFriendState?uids=";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> friends = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean destroyed;

    public ContactFlowerManager(Context context) {
    }

    public boolean isFriend(String uid) {
        return friends.contains(uid);
    }

    /**
     * Asks for the friend state of uids on a worker thread; listener hears on the main thread.
     */
    public void loadContactInfo(String puid, final List<String> uids, final TaskListener listener) {
        final String url = FRIEND_STATE_URL + TextUtils.join(",", uids);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(Http.get(url));
                    JSONArray data = json.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        friends.add(data.getString(i));
                    }
                } catch (Exception e) {
                    // the state stays as it was
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onPostExecute(null);
                        }
                    }
                });
            }
        }).start();
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Asks for the friend state of the persons shown; callback hears on the main thread.
     */
    public void loadFlowers(List<ContactPersonInfo> persons, final TaskCallback callback) {
        List<String> uids = new ArrayList<>();
        for (ContactPersonInfo person : persons) {
            if (person != null) {
                uids.add(person.getUid());
            }
        }
        loadContactInfo(null, uids, new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                callback.onPostExecute(result);
            }
        });
    }
}
