package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Signs the test user in as the app keeps it: the stored account, then read back.
 */
final class CloudTestAccount {

    private CloudTestAccount() {
    }

    static void signIn(String uid, String puid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"" + uid + "\",\"puid\":\"" + puid + "\",\"name\":\"张三\"}")
                .putString("token", "t-1")
                .commit();
        AccountManager.getInstance().init();
    }
}
