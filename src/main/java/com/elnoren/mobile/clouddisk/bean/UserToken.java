package com.elnoren.mobile.clouddisk.bean;

/**
 * The cloud disk token of the signed-in user.
 */
public class UserToken {

    private boolean result;
    private String _token;

    public String get_token() {
        return _token;
    }
}
