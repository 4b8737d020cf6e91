/*
 * Offers four fixed choices and turns the tapped index into a time in epoch milliseconds. That
 * time goes to the Callback as both happen time and remind time, with reminding on whenever it is
 * nonzero.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Picks a schedule's time; the reminder goes off at that time.
 */
public class RemindTimeDialog {

    private static final String[] CHOICES = {"不设置", "1小时后", "明天 9:00", "后天 9:00"};

    private final Context context;
    private final ScheduleInfo scheduleInfo;
    private Callback callback;

    public RemindTimeDialog(Context context, ScheduleInfo scheduleInfo) {
        this.context = context;
        this.scheduleInfo = scheduleInfo;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        new AlertDialog.Builder(context).setTitle("提醒时间").setItems(CHOICES, (dialog, which) -> {
            // Index 0 keeps 0, so openRemind is false.
            long time = 0;
            if (which == 1) {
                time = System.currentTimeMillis() + 3600_000L;
            } else if (which > 1) {
                Calendar cal = Calendar.getInstance();
                // Index 2 adds one day and index 3 adds two, then the clock is set to
                // 09:00:00.000; for example, tapped on the 5th at 22:00, index 3 gives the 7th at
                // 09:00.
                cal.add(Calendar.DAY_OF_MONTH, which - 1);
                cal.set(Calendar.HOUR_OF_DAY, 9);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                time = cal.getTimeInMillis();
            }
            callback.onRemindTimeChanged(time, time != 0, time);
        }).show();
    }

    public interface Callback {
        void onRemindTimeChanged(long happenTime, boolean openRemind, long remindTime);
    }
}
