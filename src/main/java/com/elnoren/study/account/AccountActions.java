package com.elnoren.study.account;

import android.app.Application;
import android.content.Context;

/**
 * What the account core asks of the app: its screens and its way of telling the user things.
 */
public abstract class AccountActions {

    protected final Context context;

    public AccountActions(Application application) {
        this.context = application;
    }

    /**
     * The screen shown while an account is certified.
     */
    public abstract Class getActivityClass();

    public abstract void openLoginActivity();

    public abstract void openWebPage(String title, String url);

    public abstract boolean showMessage(String message, boolean toast);

    public abstract boolean logoutWithMessage(String message, boolean toast);

    public abstract boolean isCertificationRequired();

    public abstract boolean isBindingRequired();
}
