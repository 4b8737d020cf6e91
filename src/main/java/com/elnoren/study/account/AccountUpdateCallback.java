package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

public interface AccountUpdateCallback {

    /**
     * Changes the signed-in account; true to store it.
     */
    boolean onUpdate(Account user);
}
