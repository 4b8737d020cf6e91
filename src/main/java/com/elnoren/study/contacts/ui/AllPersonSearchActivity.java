package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;

/**
 * Finds people by name and picks them.
 */
public class AllPersonSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", PersonPickFragment.class.getName());
        getIntent().putExtra("apiUrl", ApiUrls.CONTACTS_URL + "apis/person/search?puid=" + AccountManager.getInstance().getAccount().getPuid());
        getIntent().putExtra("search", true);
        super.onCreate(savedInstanceState);
    }
}
