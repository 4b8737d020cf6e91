package com.elnoren.mobile.chat.util;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;

/**
 * Shares a published topic to a chat: its title and address, through the share sheet.
 */
public class ChatShareHelper {

    /** To the chat of a shared group, by its bbsid. */
    public static void shareTopic(Activity activity, Topic topic, String bbsid) {
        share(activity, topic, bbsid);
    }

    /** To the group's own chat. */
    public static void shareTopic(Activity activity, Group group, Topic topic) {
        share(activity, topic, group.getGroupChatId());
    }

    private static void share(Activity activity, Topic topic, String chatId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra("chatId", chatId);
        intent.putExtra(Intent.EXTRA_TEXT, topic.getTitle() + "\n" + (topic.getShareUrl() == null ? "" : topic.getShareUrl()));
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
