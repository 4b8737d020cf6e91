/*
 * Stores each draft as one JSON object string under its key, in a preferences file of its own for
 * each uid, so drafts of different uids sit in different files. saveDraft turns the map into a
 * JSON object, getDraft reads it back field by field as strings, and deleteDraft removes the key.
 * Writes use apply and so reach the disk in the background.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Unsent reply drafts of one account, by key: the text ("replyContent") and the images ("images",
 * a JSON array of paths or URLs).
 */
public class ReplyDraftDao {

    private SharedPreferences prefs;

    private ReplyDraftDao(Context context, String uid) {
        prefs = context.getSharedPreferences("reply_draft_" + uid, Context.MODE_PRIVATE);
    }

    public static ReplyDraftDao getInstance(Context context, String uid) {
        // Each call builds a new instance over the application context, while the preferences file
        // itself is shared by all instances for the same uid.
        return new ReplyDraftDao(context.getApplicationContext(), uid);
    }

    /**
     * Null when nothing is stored under the key; a stored value that does not parse as a JSON
     * object gives an empty map instead.
     */
    public Map<String, String> getDraft(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String name = it.next();
                map.put(name, o.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public void saveDraft(String key, Map<String, String> draft) {
        prefs.edit().putString(key, new JSONObject(draft).toString()).apply();
    }

    public void deleteDraft(String key) {
        prefs.edit().remove(key).apply();
    }
}
