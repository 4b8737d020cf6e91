package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fanzhou.task.TaskCallback;

/**
 * The conversations removed on this device, kept so a later sync of the chat list leaves them out.
 */
public class ChatSyncManager {

    private static ChatSyncManager instance;
    private final SharedPreferences prefs;

    private ChatSyncManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("chat_sync", Context.MODE_PRIVATE);
    }

    public static synchronized ChatSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatSyncManager(context);
        }
        return instance;
    }

    public boolean isRemoved(String conversationId) {
        return prefs.contains(conversationId);
    }

    public void removeConversation(String conversationId, TaskCallback callback) {
        prefs.edit().putLong(conversationId, System.currentTimeMillis()).apply();
        if (callback != null) {
            callback.onPostExecute(conversationId);
        }
    }
}
