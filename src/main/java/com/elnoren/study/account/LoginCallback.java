package com.elnoren.study.account;

public interface LoginCallback {

    void onLoginStart();

    void onLoginFailed(String message);

    void onLoginSuccess();

    /**
     * The account that signed in, to be remembered for the next login.
     */
    void onLoginAccount(String account);

    void onTokenReceived(String type, String token);
}
