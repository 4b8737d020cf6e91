package com.elnoren.mobile.chat.util;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.fanzhou.util.StringUtils3;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * Tells a group's chat about a new topic: a group text message with the topic's title and link.
 */
public class TopicChatShareUtil {

    public static void shareToGroupChat(Context context, Group group, Topic topic) {
        send(group.getGroupChatId(), topic);
    }

    /** A school department group's chat is kept under its bbsid. */
    public static void shareToDeptChat(Context context, Topic topic, String bbsid) {
        send(bbsid, topic);
    }

    private static void send(String chatId, Topic topic) {
        String text = "[话题]" + topic.getTitle();
        if (!StringUtils3.isEmpty(topic.getShareUrl())) {
            text += "\n" + topic.getShareUrl();
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, chatId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
