package com.elnoren.email.common;

import com.elnoren.email.bean.User;

import javax.mail.Session;

/**
 * The signed-in mail session and its account, shared by the mail screens and MailHelper.
 */
public class AppState {
    public static Session session;
    /** The account whose server the helper talks to. */
    public static User mailAccount;
    /** The account whose name and password the helper logs in with. */
    public static User loginAccount;
}
