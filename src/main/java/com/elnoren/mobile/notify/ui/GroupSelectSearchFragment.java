/*
 * Feeds the shared search screen with the current account's groups, loaded from the group list
 * address for its uid and parsed as ContactPersonInfo items.
 */
package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The user's groups (uid: the group's id, name), picked as "selectedGroupItems".
 */
public class GroupSelectSearchFragment extends BaseSearchFragment {

    @Override
    protected List<ContactPersonInfo> loadItems() throws Exception {
        return loadList(ApiUrls.getGroupListUrl(AccountManager.getInstance().getUid()), ContactPersonInfo.class);
    }

    @Override
    public String getResultKey() {
        return "selectedGroupItems";
    }
}
