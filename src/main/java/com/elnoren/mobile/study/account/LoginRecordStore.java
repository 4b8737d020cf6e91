/*
 * Keeps the sign-in records as one JSON list under a single preference key. Saving loads the list,
 * drops any entry with the same account, puts the new one first and trims the list to five.
 */
package com.elnoren.mobile.study.account;

import android.content.Context;

import com.elnoren.mobile.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The accounts that signed in on this device, the latest first, each once.
 */
public class LoginRecordStore {

    private static final String KEY = "loginRecords";
    private static final int MAX_RECORDS = 5;

    public static ArrayList<LoginRecord> loadRecords(Context context) {
        String json = PreferenceUtil.getString(context, KEY, null);
        // A missing key, or JSON that parses to null, gives an empty list instead of null.
        ArrayList<LoginRecord> records = json == null ? null
                : new Gson().<ArrayList<LoginRecord>>fromJson(json, new TypeToken<ArrayList<LoginRecord>>() {
        }.getType());
        return records == null ? new ArrayList<>() : records;
    }

    public static void saveRecord(Context context, LoginRecord record) {
        ArrayList<LoginRecord> records = loadRecords(context);
        // Walking backwards means remove(i) only shifts entries already checked; the record's
        // account must not be null, since equals is called on it.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (record.getAccount().equals(records.get(i).getAccount())) {
                records.remove(i);
            }
        }
        records.add(0, record);
        // Example: with five stored and a new account saved, the list reaches six, and the oldest,
        // now last, is dropped.
        while (records.size() > MAX_RECORDS) {
            records.remove(records.size() - 1);
        }
        PreferenceUtil.put(context, KEY, new Gson().toJson(records));
    }
}
