// A plain stand-in for the Hyphenate IM SDK's message (not served here): a text message to a user
// or group.
package com.hyphenate.chat;

public class EMMessage {

    public enum ChatType {
        Chat, GroupChat
    }

    /**
     * This stub has only three kinds. The SDK's Type also has video, location, file, command and
     * other kinds.
     */
    public enum Type {
        TXT, IMAGE, VOICE
    }

    private static final java.util.concurrent.atomic.AtomicLong ids = new java.util.concurrent.atomic.AtomicLong();

    private final String msgId = String.valueOf(System.currentTimeMillis() * 1000 + ids.incrementAndGet() % 1000);
    private final long msgTime = System.currentTimeMillis();
    private final java.util.Map<String, Object> attributes = new java.util.HashMap<>();

    private String to;
    private String from;
    private final EMMessageBody body;
    private ChatType chatType = ChatType.Chat;

    private EMMessage(String to, EMMessageBody body) {
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        // Unlike the SDK, which sets the sender of a new send message to the logged-in user, a
        // message made here has a null from until setFrom is called.
        return new EMMessage(username, new EMTextMessageBody(content));
    }

    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String username) {
        return new EMMessage(username, new EMImageMessageBody(new java.io.File(imagePath)));
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        return new EMMessage(username, new EMVoiceMessageBody(new java.io.File(filePath), timeLength));
    }

    public Type getType() {
        return body instanceof EMImageMessageBody ? Type.IMAGE : body instanceof EMVoiceMessageBody ? Type.VOICE : Type.TXT;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }
}
