package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.SpannableString;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

/**
 * The chat SDK's conversations as ConversationInfo.
 */
public class ChatConversationManager {

    private static ChatConversationManager instance;

    public static synchronized ChatConversationManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatConversationManager();
        }
        return instance;
    }

    /**
     * The group conversation with that id and its last text message, or null when there is none.
     */
    public ConversationInfo findConversation(String id) {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(id, EMConversation.EMConversationType.GroupChat, false);
        if (conversation == null) {
            return null;
        }
        List<EMMessage> messages = conversation.getAllMessages();
        SpannableString content = null;
        if (!messages.isEmpty() && messages.get(messages.size() - 1).getBody() instanceof EMTextMessageBody) {
            content = new SpannableString(((EMTextMessageBody) messages.get(messages.size() - 1).getBody()).getMessage());
        }
        return new ConversationInfo(id, 0, content);
    }

    /**
     * Gives the signed-in user among the persons the account's picture where they have none.
     */
    public void fillPersonInfo(List<ContactPersonInfo> persons) {
        Account account = AccountManager.getInstance().getAccount();
        for (ContactPersonInfo person : persons) {
            if (person.getPic() == null && account.getUid() != null && account.getUid().equals(person.getUid())) {
                person.setPic(account.getPic());
            }
        }
    }
}
