package com.elnoren.study.contacts.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;

/**
 * What the signed-in user's contacts hold.
 */
public class ContactManager {

    private static ContactManager instance;

    public static synchronized ContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /**
     * The organizations the user belongs to: the unit of the account, if any.
     */
    public int getOrganizationCount(boolean includeRoot) {
        return TextUtils.isEmpty(AccountManager.getInstance().getAccount().getFid()) ? 0 : 1;
    }
}
