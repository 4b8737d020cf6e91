/*
 * Keeps one JSON text for each uid, groupId and bbsid under a joined key in the shared
 * "topic_draft" preferences file, written and read through JsonHelper. saveHistory takes the key
 * parts from the draft itself, so getTopicHistory, hasHistory and deleteHistory find it only when
 * called with those same three values. Writes and deletes use commit, which blocks until the file
 * is written.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.TopicHistory;
import com.fanzhou.common.JsonHelper;

/**
 * Unsent topic drafts, one per user and group, kept as JSON.
 */
public class TopicDao {

    private SharedPreferences prefs;

    private TopicDao(Context context) {
        prefs = context.getSharedPreferences("topic_draft", Context.MODE_PRIVATE);
    }

    public static TopicDao getInstance(Context context) {
        return new TopicDao(context.getApplicationContext());
    }

    /** The draft of the user in the group, or null. */
    public TopicHistory getTopicHistory(String uid, String groupId, String bbsid) {
        String json = prefs.getString(key(uid, groupId, bbsid), null);
        return json == null ? null : JsonHelper.getInstance().fromJson(json, TopicHistory.class);
    }

    private static String key(String uid, String groupId, String bbsid) {
        // Example: uid "7", groupId "12", bbsid "3" give "7_12_3"; a null part becomes the text
        // "null" in the key.
        return uid + "_" + groupId + "_" + bbsid;
    }

    public void saveHistory(TopicHistory history) {
        prefs.edit().putString(key(history.getUid(), history.getGroupId(), history.getGroupBBSId()),
                JsonHelper.getInstance().toJson(history)).commit();
    }

    public boolean hasHistory(String uid, String groupId, String bbsid) {
        return prefs.contains(key(uid, groupId, bbsid));
    }

    public void deleteHistory(String uid, String groupId, String bbsid) {
        prefs.edit().remove(key(uid, groupId, bbsid)).commit();
    }

    /**
     * Nothing to release; preferences need no closing.
     */
    public void close() {
    }
}
