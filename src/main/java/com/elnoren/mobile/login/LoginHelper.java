package com.elnoren.mobile.login;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

/**
 * Runs an action that needs a signed-in user, or opens the login screen when nobody is signed in.
 */
public class LoginHelper {

    public static void checkLogin(Context context, LoginCallback callback) {
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().toLogin();
        } else {
            callback.onLoggedIn();
        }
    }

    public interface LoginCallback {
        void onLoggedIn();
    }
}
