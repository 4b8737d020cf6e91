/*
 * A single shared instance that gives the bookshelf the signed-in account's uid as an int.
 */
package com.elnoren.bookshelf;

import com.elnoren.core.util.ConvertUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * 书架使用的账号信息，取自当前登录账号
 */
public class AccountManager2 {

    private static final AccountManager2 INSTANCE = new AccountManager2();

    public static AccountManager2 getInstance() {
        return INSTANCE;
    }

    /** 未登录时为0 */
    public int getUserId() {
        Account account = AccountManager.getInstance().getAccount();
        // A uid that does not parse as an integer also gives 0, because ConvertUtil.toInt returns
        // 0 on a parse failure.
        return account != null ? ConvertUtil.toInt(account.getUid()) : 0;
    }
}
