/*
 * Points the inherited person picker at the group members of the current account by writing an
 * "apiUrl" argument during onCreate.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.PersonPickFragment;

/**
 * Picks receivers from the members of the user's groups.
 */
public class SelGroupReceiverFragment extends PersonPickFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and writes into the existing arguments, so the fragment must
        // be created with arguments set.
        getArguments().putString("apiUrl", ApiUrls.GROUP_URL + "apis/group/myGroupMembers?puid="
                + AccountManager.getInstance().getAccount().getPuid());
    }
}
