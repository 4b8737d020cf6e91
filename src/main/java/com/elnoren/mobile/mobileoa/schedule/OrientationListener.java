/*
 * Sends ACTION_UPDATE limited to this app's package, so only the app's own receivers hear that
 * schedules changed.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the schedule screens that the schedules changed.
 */
public class OrientationListener {

    public static final String ACTION_UPDATE = "com.elnoren.mobile.schedule.UPDATE";

    public static void update(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE).setPackage(context.getPackageName()));
    }
}
