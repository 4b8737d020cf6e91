package com.elnoren.study.account;

/**
 * Told when the account is ready, signed in or not.
 */
public interface AccountReadyListener {

    void onComplete();
}
