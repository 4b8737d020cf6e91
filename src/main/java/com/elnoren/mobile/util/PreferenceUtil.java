/*
 * Reads and writes typed values in one private preferences file; each put opens an editor and
 * applies a single change.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, in one preferences file.
 */
public class PreferenceUtil {

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences("elnoren_settings", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        // apply() writes to disk in the background, while the new value can be read at once in
        // this process.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int get(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The stored value of the default value's type (Long, Boolean or String).
     */
    public static Object get(Context context, String key, Object defValue) {
        if (defValue instanceof Long) {
            return prefs(context).getLong(key, (Long) defValue);
        } else if (defValue instanceof Boolean) {
            return prefs(context).getBoolean(key, (Boolean) defValue);
        }
        // Any other default, null included, is read as a String. A default of another type, such
        // as an Integer, throws ClassCastException on this cast, and so does a key stored with a
        // different type than the one asked for.
        return prefs(context).getString(key, (String) defValue);
    }
}
