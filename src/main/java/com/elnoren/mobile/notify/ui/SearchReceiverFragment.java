package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The organization's people whose name holds the typed text, picked as receivers ("selectedItems").
 */
public class SearchReceiverFragment extends BaseSearchFragment {

    @Override
    protected List<ContactPersonInfo> loadItems() throws Exception {
        return loadList(ApiUrls.getDeptMembersUrl(""), ContactPersonInfo.class);
    }
}
