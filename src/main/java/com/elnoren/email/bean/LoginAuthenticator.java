/*
 * Hands JavaMail a fixed user name and password each time a session asks for authentication; both
 * are set once in the constructor.
 */
package com.elnoren.email.bean;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class LoginAuthenticator extends Authenticator {
    private final String userName;
    private final String password;

    public LoginAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
