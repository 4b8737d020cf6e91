// A plain stand-in for the Hyphenate IM SDK's chat manager (not served here): conversations live in
// memory only, and a sent message lands in its local conversation at once.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new HashMap<>();

    EMChatManager() {
    }

    /**
     * The conversation with the user or group; null when there is none and none is to be made.
     */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** Keeps the message in its local conversation without sending it. */
    public void saveMessage(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
        getConversation(message.getTo(), type, true).addMessage(message);
    }

    public void sendMessage(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
        getConversation(message.getTo(), type, true).addMessage(message);
    }

    /**
     * Who of the group has read the message (member -> read), in the order the IM server gives
     * (http://im.example/acks/<msgId>: {"member":true,...}); empty when it knows none.
     */
    public java.util.LinkedHashMap<String, Boolean> fetchGroupReadAcks(String msgId) {
        java.util.LinkedHashMap<String, Boolean> acks = new java.util.LinkedHashMap<>();
        com.google.gson.JsonObject json = ImServer.get("acks/" + msgId);
        if (json != null) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : json.entrySet()) {
                acks.put(e.getKey(), e.getValue().getAsBoolean());
            }
        }
        return acks;
    }

    /**
     * Fetches the file of an image or voice message from its remote URL to its local path.
     */
    public void downloadAttachment(EMMessage message) {
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        try (java.io.InputStream in = new java.net.URL(body.getRemoteUrl()).openStream()) {
            java.nio.file.Files.copy(in, java.nio.file.Paths.get(body.getLocalUrl()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Forgets the conversation (and its messages). */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }
}
