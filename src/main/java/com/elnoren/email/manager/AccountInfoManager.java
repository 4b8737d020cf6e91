/*
 * Builds and reads the stored list of bound login names: loadAccountInfo queries the bindings for
 * the current study uid and saves their login names into spConfigInfo, and getAccountInfo reads
 * that value back.
 */
package com.elnoren.email.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.email.bean.User;
import com.elnoren.email.dao.AccountBindManager;
import com.elnoren.email.utils.SpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail accounts bound to the study user, kept as a comma-separated list of login names.
 */
public class AccountInfoManager {
    private static final AccountInfoManager instance = new AccountInfoManager();

    public static AccountInfoManager getInstance() {
        return instance;
    }

    public String getAccountInfo(Context context) {
        // Gives "" until loadAccountInfo has stored a value.
        return new SpHelper(context, "spConfigInfo").getString("sp_account_info");
    }

    public void loadAccountInfo(Context context) {
        List<String> names = new ArrayList<String>();
        for (User user : new AccountBindManager(context).getUsers(StudyUserManager.getInstance().getStudyUid(context))) {
            names.add(user.getLoginName());
        }
        // For example, users "a@x" and "b@y" are stored as "a@x,b@y", and no bound users store an
        // empty string.
        new SpHelper(context, "spConfigInfo").putString("sp_account_info", TextUtils.join(",", names));
    }
}
