/*
 * One error constant whose toString returns its Chinese user-facing message instead of the
 * constant name.
 */
package com.elnoren.email.enums;

public enum LoginError {
    AUTHENTICATIONFAILED("登录失败，用户名或密码错误");

    private final String message;

    LoginError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
