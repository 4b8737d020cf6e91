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
     * The group's name, or its members' names when it has none.
     */
    public String getGroupName(com.elnoren.mobile.chat.bean.ChatGroupInfo2 group) {
        String name = group.getGroup().getGroupName();
        return name == null || name.equals(group.getGroupId()) ? android.text.TextUtils.join("、", group.getMembers()) : name;
    }

    /**
     * The avatars of the group's first members (up to 9), added to avatars.
     */
    public List<String> getGroupAvatars(com.elnoren.mobile.chat.bean.ChatGroupInfo2 group, List<String> avatars) {
        for (String uid : group.getMembers()) {
            if (avatars.size() == 9) {
                break;
            }
            avatars.add("http://photo.example/p/" + uid + "_50");
        }
        return avatars;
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
