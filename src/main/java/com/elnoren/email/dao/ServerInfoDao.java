/*
 * Saves and loads a mail account's server settings in the server_info table, keyed by login name.
 * save replaces any row with the same login name, and queryByLoginName maps the matching row back
 * into a ServerInfo. Each call closes the helper when done.
 */
package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.email.bean.ServerInfo;

public class ServerInfoDao {
    private final EmailDbHelper helper;

    public ServerInfoDao(Context context) {
        helper = new EmailDbHelper(context);
    }

    public void save(ServerInfo info) {
        ContentValues values = new ContentValues();
        values.put("login_name", info.getLoginName());
        values.put("password", info.getPassword());
        values.put("server_name", info.getServerName());
        values.put("imap_port", info.getImapPort());
        values.put("imaps_port", info.getImapsPort());
        // login_name is the primary key, so a second save of the same account replaces its
        // password, server and ports.
        helper.getWritableDatabase().insertWithOnConflict("server_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        helper.close();
    }

    /** Null when no account of that name is stored. */
    public ServerInfo queryByLoginName(String loginName) {
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT login_name, password, server_name, imap_port, imaps_port FROM server_info WHERE login_name = ?",
                new String[] { loginName });
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ServerInfo info = new ServerInfo();
            info.setLoginName(c.getString(0));
            info.setPassword(c.getString(1));
            info.setServerName(c.getString(2));
            // Column indexes follow the SELECT list order, 0 to 4, so reordering the query means
            // changing these reads too.
            info.setImapPort(c.getInt(3));
            info.setImapsPort(c.getInt(4));
            return info;
        } finally {
            // Runs on every path, including the early null return.
            c.close();
            helper.close();
        }
    }
}
