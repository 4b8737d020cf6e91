/*
 * Writes an account JSON and a token into the "account" preferences file, then has AccountManager
 * reload them. The given uid fills both uid and puid, and the fid and name stay fixed for every
 * test.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Signs the test user in as the app keeps it.
 */
final class ContactsTestAccount {

    private ContactsTestAccount() {
    }

    static void signIn(String uid) {
        // commit rather than apply writes synchronously, so the values are already stored when
        // init runs on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"" + uid + "\",\"puid\":\"" + uid + "\",\"fid\":\"7\",\"name\":\"张三\"}")
                .putString("token", "t-1")
                .commit();
        AccountManager.getInstance().init();
    }
}
