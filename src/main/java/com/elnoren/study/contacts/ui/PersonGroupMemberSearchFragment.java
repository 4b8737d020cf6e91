/*
 * Loads, for the search list, the members of the signed-in account's person groups from an address
 * built with that account's uid; it reads no arguments.
 */
package com.elnoren.study.contacts.ui;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The persons in the user's person groups.
 */
public class PersonGroupMemberSearchFragment extends BaseSearchFragment {

    @Override
    protected List<ContactPersonInfo> loadItems() throws Exception {
        return loadList(ApiUrls.getPersonGroupMembersUrl(AccountManager.getInstance().getUid()), ContactPersonInfo.class);
    }
}
