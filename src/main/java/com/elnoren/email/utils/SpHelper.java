/*
 * Wraps one named private SharedPreferences file. Reads fall back to "" or 0 for missing keys, and
 * putString writes with apply, so the write lands asynchronously.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {
    private final SharedPreferences sp;

    public SpHelper(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
