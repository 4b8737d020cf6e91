/*
 * Stores and reads which mail accounts a study user has bound, using the account_bind table of
 * EmailDbHelper. Each method runs one statement and closes the helper afterwards.
 */
package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.User;

import java.util.ArrayList;
import java.util.List;

public class AccountBindManager {
    private final EmailDbHelper helper;

    public AccountBindManager(Context context) {
        helper = new EmailDbHelper(context);
    }

    public void saveBind(AccountBind bind) {
        ContentValues values = new ContentValues();
        values.put("study_uid", bind.getStudyUid());
        values.put("login_name", bind.getLoginName());
        values.put("uid", bind.getUid());
        values.put("current", bind.getCurrent());
        // With the (study_uid, login_name) primary key, CONFLICT_REPLACE makes a second save of
        // the same pair overwrite its uid and current values instead of adding a row.
        helper.getWritableDatabase().insertWithOnConflict("account_bind", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        helper.close();
    }

    /** The mail accounts bound to the study user, with their stored server settings. */
    public List<User> getUsers(String studyUid) {
        List<User> users = new ArrayList<User>();
        // The LEFT JOIN keeps a bound account that has no server_info row, whose password and
        // server name then come back null. A null study uid is bound as an empty string because
        // rawQuery rejects null bind values.
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT b.login_name, s.password, s.server_name FROM account_bind b LEFT JOIN server_info s ON s.login_name = b.login_name WHERE b.study_uid = ?",
                new String[] { studyUid == null ? "" : studyUid });
        try {
            while (c.moveToNext()) {
                User user = new User();
                user.setLoginName(c.getString(0));
                user.setPassword(c.getString(1));
                user.setServerName(c.getString(2));
                users.add(user);
            }
        } finally {
            c.close();
            helper.close();
        }
        return users;
    }
}
