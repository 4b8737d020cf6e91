package com.elnoren.study.contacts.ui;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The list of whom a user follows ("isfollower" 1, the default) or of who follows the user (0);
 * the user is the "user" argument, else the signed-in one.
 */
public class FollowersActivity extends BaseSearchFragment {

    @Override
    protected List<ContactPersonInfo> loadItems() throws Exception {
        Account user = args().getParcelable("user");
        String uid = user != null ? user.getUid() : AccountManager.getInstance().getUid();
        return loadList(ApiUrls.getFollowListUrl(uid, args().getInt("isfollower", 1)), ContactPersonInfo.class);
    }
}
