/*
 * Lists the members who have or have not read a group message, taken from MsgReadUsersHelper for
 * the "msgId" argument, each as a ContactPersonInfo.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Parcelable;

import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.util.MsgReadUsersHelper;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The members who read the message "msgId" (argument "read" true, or search type 32), else those
 * who did not.
 */
public class ReadUsersFragment extends BaseSearchFragment {

    @Override
    protected List<? extends Parcelable> loadItems() {
        MsgReadUsers users = MsgReadUsersHelper.getInstance().getReadUsers(args().getString("msgId"));
        // An explicit "read" argument takes precedence. Without it, searchType 32 means read, so
        // searchType 33 with no "read" lists the unread members.
        boolean read = args().containsKey("read") ? args().getBoolean("read") : args().getInt("searchType") == 32;
        List<ContactPersonInfo> items = new ArrayList<>();
        for (String name : read ? users.getReadUsers() : users.getUnreadUsers()) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setUid(name);
            // The uid doubles as the display name.
            person.setName(name);
            items.add(person);
        }
        return items;
    }
}
