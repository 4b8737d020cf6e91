package com.elnoren.mobile.login;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

/**
 * Runs the callback when someone is signed in; otherwise opens the login screen.
 */
public class LoginChecker {

    public interface Callback {
        void onLoggedIn();
    }

    public static void check(Context context, Callback callback) {
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().toLogin();
        } else {
            callback.onLoggedIn();
        }
    }
}
