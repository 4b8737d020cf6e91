package com.elnoren.mobile.rss.data;

import android.content.Context;

/**
 * When the user's subscriptions were last changed on the device.
 */
public class RssTimestampStore {

    public static void saveTimestamp(Context context, long timestamp) {
        context.getSharedPreferences("rss", Context.MODE_PRIVATE).edit().putLong("timestamp", timestamp).apply();
    }
}
