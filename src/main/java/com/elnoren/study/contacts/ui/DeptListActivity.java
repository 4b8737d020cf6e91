package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;

/**
 * Picks people of the user's organisation.
 */
public class DeptListActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", PersonPickFragment.class.getName());
        getIntent().putExtra("apiUrl", ApiUrls.CONTACTS_URL + "apis/dept/members?puid=" + AccountManager.getInstance().getAccount().getPuid());
        getIntent().putExtra("search", false);
        super.onCreate(savedInstanceState);
    }
}
