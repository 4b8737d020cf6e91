package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fanzhou.task.TaskCallback;

/**
 * Which folder of the chat list each conversation is filed in, kept in the app's preferences.
 */
public class ConversationFolderManager {

    private static ConversationFolderManager instance;
    private final SharedPreferences prefs;

    private ConversationFolderManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("conversation_folders", Context.MODE_PRIVATE);
    }

    public static synchronized ConversationFolderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationFolderManager(context);
        }
        return instance;
    }

    public String getFolder(String conversationId) {
        return prefs.getString(conversationId, null);
    }

    /** Takes the conversation out of its folder; callback (if any) hears whether it was in one. */
    public void removeFromFolder(String conversationId, TaskCallback callback) {
        boolean filed = prefs.contains(conversationId);
        prefs.edit().remove(conversationId).apply();
        if (callback != null) {
            callback.onPostExecute(filed);
        }
    }
}
