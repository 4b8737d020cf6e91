/*
 * Holds the account name of one sign-in, read and written through its getter and setter.
 */
package com.elnoren.mobile.study.account;

public class LoginRecord {

    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
