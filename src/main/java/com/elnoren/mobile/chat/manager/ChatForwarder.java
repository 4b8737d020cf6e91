package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.TaskListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends attachments as messages to the chat groups added; the listener hears how many went.
 */
public class ChatForwarder {

    private final List<String> chatIds = new ArrayList<>();

    public ChatForwarder(Context context) {
    }

    public void addChatId(String chatId) {
        if (!chatIds.contains(chatId)) {
            chatIds.add(chatId);
        }
    }

    public void forward(List<Attachment> attachments, TaskListener listener) {
        int sent = 0;
        for (String chatId : chatIds) {
            for (Attachment attachment : attachments) {
                EMMessage message = EMMessage.createTxtSendMessage(JsonHelper.getInstance().toJson(attachment), chatId);
                message.setChatType(EMMessage.ChatType.GroupChat);
                EMClient.getInstance().chatManager().sendMessage(message);
                sent++;
            }
        }
        if (listener != null) {
            listener.onPostExecute(sent);
        }
    }
}
