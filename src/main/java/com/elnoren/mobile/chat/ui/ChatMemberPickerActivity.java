package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.PersonPickFragment;

/**
 * Picks people the user chats with.
 */
public class ChatMemberPickerActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", PersonPickFragment.class.getName());
        getIntent().putExtra("apiUrl", ApiUrls.CONTACTS_URL + "apis/chat/members?puid=" + AccountManager.getInstance().getAccount().getPuid());
        getIntent().putExtra("search", false);
        super.onCreate(savedInstanceState);
    }
}
