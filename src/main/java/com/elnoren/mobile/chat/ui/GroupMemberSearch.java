/*
 * Supplies the search list with the members of the group named by the "imGroupId" argument, as
 * looked up in AtMeStore, each turned into a ContactPersonInfo. Subclasses narrow the list by
 * overriding includes, which is asked once for each member uid.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Parcelable;

import com.elnoren.mobile.chat.bean.ChatGroupInfo2;
import com.elnoren.mobile.chat.manager.AtMeStore;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.ContactManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the chat group "imGroupId" (by name where the contacts know it); a search keeps
 * those whose name holds the keyword.
 */
public class GroupMemberSearch extends com.elnoren.mobile.search.BaseSearchFragment {

    @Override
    protected List<? extends Parcelable> loadItems() {
        List<ContactPersonInfo> items = new ArrayList<>();
        ChatGroupInfo2 group = AtMeStore.getGroup(args().getString("imGroupId"));
        // An unknown group yields an empty list rather than an error.
        if (group != null) {
            for (String member : group.getMembers()) {
                if (includes(group, member)) {
                    ContactPersonInfo person = new ContactPersonInfo();
                    person.setUid(member);
                    ContactPersonInfo known = ContactManager.getInstance(getContext()).getContactByUid(member);
                    // The uid stands in as the name when the contact is unknown or has no name.
                    person.setName(known == null || known.getName() == null ? member : known.getName());
                    items.add(person);
                }
            }
        }
        return items;
    }

    protected boolean includes(ChatGroupInfo2 group, String member) {
        return true;
    }
}
