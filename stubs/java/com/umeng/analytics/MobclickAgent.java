/*
 * Plain stand-in for the analytics SDK's event counter, which is not served here: it keeps the
 * events in memory and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> events = new ArrayList<>();

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
    }
}
