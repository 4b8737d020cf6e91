package com.elnoren.email.manager;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

/**
 * The study (app) user the mail accounts are bound to.
 */
public class StudyUserManager {
    private static final StudyUserManager instance = new StudyUserManager();

    public static StudyUserManager getInstance() {
        return instance;
    }

    public String getStudyUid(Context context) {
        String uid = AccountManager.getInstance().getUid();
        return uid == null ? "" : uid;
    }
}
