/*
 * Keeps a list of target conversations and turns attachments and message bodies into IM SDK
 * messages for each target. send checks every target before sending anything, so one bad target
 * stops the whole batch with no message sent. Only then does it build and send, per conversation,
 * the attachment messages followed by the body messages. Each public forward method ends in send
 * and passes its code to a listener or callback synchronously, on the caller's thread.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.task.TaskListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends attachments (as messages carrying the attachment's JSON) and plain messages to one or more
 * conversations through the chat client. The callback gets 1 when all went out, 2 when there was
 * no target, 7 when a single chat is with the user himself.
 */
public class ChatForwarder {

    private final Context context;
    /**
     * Starts empty and mutable, so addChatId works before any setter is called.
     */
    private List<ConversationInfo> conversations = new ArrayList<>();

    public ChatForwarder(Context context) {
        this.context = context;
    }

    public void setConversation(ConversationInfo conversation) {
        setConversations(Collections.singletonList(conversation));
    }

    public void setConversations(List<ConversationInfo> conversations) {
        // Copied into an ArrayList because setConversation passes an immutable singleton list and
        // addChatId later adds to this list.
        this.conversations = new ArrayList<>(conversations);
    }

    /** Adds a chat group to send to. */
    public void addChatId(String chatId) {
        ConversationInfo conversation = new ConversationInfo();
        conversation.setId(chatId);
        // Type 2 makes isGroup true, so messages to this id are sent as group chats.
        conversation.setType(2);
        conversations.add(conversation);
    }

    public void forward(List<Attachment> attachments, TaskListener listener) {
        int result = send(attachments, new ArrayList<ChatMessageBody>());
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    public void forwardAttachments(List<Attachment> attachments, TaskCallback callback) {
        forwardAttachmentsWithMessages(attachments, new ArrayList<ChatMessageBody>(), callback);
    }

    public void sendMessages(List<ChatMessageBody> bodies, TaskCallback callback) {
        forwardAttachmentsWithMessages(new ArrayList<Attachment>(), bodies, callback);
    }

    /** The attachments go first, then the messages, to each conversation in turn. */
    public void forwardAttachmentsWithMessages(List<Attachment> attachments, List<ChatMessageBody> bodies, TaskCallback callback) {
        callback.onPostExecute(send(attachments, bodies));
    }

    private int send(List<Attachment> attachments, List<ChatMessageBody> bodies) {
        Account account = AccountManager.getInstance().getAccount();
        if (conversations.isEmpty()) {
            return 2;
        }
        for (ConversationInfo conversation : conversations) {
            // A null or id-less target anywhere ends the check with 2 before any message goes out.
            if (conversation == null || TextUtils.isEmpty(conversation.getId())) {
                return 2;
            }
            // For example, targets [group G, single chat with the user's own uid] return 7, and G
            // receives nothing either, because sending only starts after this loop.
            if (!isGroup(conversation) && (TextUtils.equals(conversation.getId(), account.getUid())
                    || TextUtils.equals(conversation.getId(), account.getPuid()))) {
                return 7;
            }
        }
        for (ConversationInfo conversation : conversations) {
            List<EMMessage> messages = new ArrayList<>();
            for (Attachment attachment : attachments) {
                // Each attachment becomes a text message whose body is its type label in brackets,
                // with the whole attachment as Gson JSON in the "attachment" attribute.
                EMMessage message = EMMessage.createTxtSendMessage("[" + attachment.getTypeLabel() + "]", conversation.getId());
                message.setAttribute("attachment", JsonHelper.getGson().toJson(attachment));
                messages.add(message);
            }
            for (ChatMessageBody body : bodies) {
                if (body.getType() == EMMessage.Type.IMAGE) {
                    messages.add(EMMessage.createImageSendMessage(((EMFileMessageBody) body.getMessageBody()).getLocalUrl(), false, conversation.getId()));
                } else {
                    // Every non-image body is cast to EMTextMessageBody here, so it has to carry
                    // text.
                    messages.add(EMMessage.createTxtSendMessage(((EMTextMessageBody) body.getMessageBody()).getMessage(), conversation.getId()));
                }
            }
            for (EMMessage message : messages) {
                if (isGroup(conversation)) {
                    // Without this the message keeps the single-chat default, so group and class
                    // chats have to be marked before sending.
                    message.setChatType(EMMessage.ChatType.GroupChat);
                }
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        }
        // Returns 1 once every message has been handed to the chat manager, not once it has been
        // delivered.
        return 1;
    }

    /** Group chats (2) and class chats (11) are group conversations. */
    private static boolean isGroup(ConversationInfo conversation) {
        return conversation.getType() == 2 || conversation.getType() == 11;
    }
}
