package com.elnoren.email.bean;

/**
 * A mail account: login name, password and the IMAP server it lives on.
 */
public class User {
    private String loginName;
    private String password;
    private String serverName;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
