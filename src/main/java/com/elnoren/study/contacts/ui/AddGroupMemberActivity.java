package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;

/**
 * Picks people from the members of the user's groups.
 */
public class AddGroupMemberActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", PersonPickFragment.class.getName());
        getIntent().putExtra("apiUrl", ApiUrls.GROUP_URL + "apis/group/myGroupMembers?puid=" + AccountManager.getInstance().getAccount().getPuid());
        getIntent().putExtra("search", false);
        super.onCreate(savedInstanceState);
    }
}
