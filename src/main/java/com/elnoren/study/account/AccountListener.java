package com.elnoren.study.account;

/**
 * Told of account changes while the screen that registered it lives.
 */
public abstract class AccountListener {

    /**
     * The user signed in or out.
     */
    public void onAccountChanged() {
    }

    public void onLoginSuccess() {
    }

    public void onLoginCancel() {
    }
}
