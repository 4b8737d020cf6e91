/*
 * Schedules one-shot wake-up alarms that send a broadcast to RemindAlarmReceiver with a remindId
 * extra. schedule takes only the hour and minute of a time and moves to the first later moment
 * that also falls on the requested weekday. An alarm is identified by its PendingIntent request
 * code, which is the clock id cast to int, so cancelling needs the same id and an Intent with the
 * same action and component. A reminder's own id is its main clock id, and further clocks use
 * remindId * 1000 plus an offset.
 */
package com.elnoren.mobile.wifi.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.wifi.RemindAlarmReceiver;
import com.elnoren.mobile.wifi.bean.RemindInfo;

import java.util.Calendar;

/**
 * 签到提醒闹钟：到点发出 com.elnoren.punch.remind 广播
 */
public class AlarmScheduler {

    public static final String ACTION_REMIND = "com.elnoren.punch.remind";
    /**
     * Negative, so these do not collide with reminder ids, which RemindRepository hands out from 1
     * upward, or with the ids derived from them.
     */
    static final long START_CLOCK_ID = -1;
    static final long END_CLOCK_ID = -2;
    /**
     * 一个提醒的后续闹钟 id 为 remindId * 1000 + 偏移
     */
    private static final int CLOCK_ID_STRIDE = 1000;

    /**
     * 默认提醒时间：当前的小时和分钟
     */
    public static int[] getDefaultTime() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
    }

    /**
     * 以提醒自身的 id 排闹钟；weekFlag 为 0 时每天
     */
    public static void scheduleRemind(Context context, int weekFlag, RemindInfo remindInfo) {
        // The reminder id is both the request code and the extra, so cancelClock with that id
        // removes this alarm.
        schedule(context, weekFlag, remindInfo.getRemindTime(), remindInfo.getRemindId(), remindInfo.getRemindId());
    }

    public static void scheduleClock(Context context, int weekFlag, long time, long clockId) {
        // A derived id maps back to its reminder: 5003 / 1000 gives 3. Ids below 1000, including
        // the negative ones, pass through unchanged as the extra.
        schedule(context, weekFlag, time, clockId, clockId >= CLOCK_ID_STRIDE ? clockId / CLOCK_ID_STRIDE : clockId);
    }

    public static void cancelRemind(RemindInfo remindInfo, Context context) {
        cancelClock(context, remindInfo.getRemindId());
        // Cancels the main alarm and the derived ids remindId * 1000 + 0 through + 5; for reminder
        // 3, that is 3000 to 3005.
        for (int i = 0; i < 6; i++) {
            cancelClock(context, remindInfo.getRemindId() * CLOCK_ID_STRIDE + i);
        }
    }

    static void cancelClock(Context context, long clockId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilds the PendingIntent with the same request code, action and component, which is
        // what AlarmManager matches on. Extras are not compared, so the remindId passed here does
        // not need to equal the scheduled one.
        alarmManager.cancel(pendingIntent(context, clockId, clockId));
    }

    private static PendingIntent pendingIntent(Context context, long clockId, long remindId) {
        Intent intent = new Intent(context, RemindAlarmReceiver.class);
        intent.setAction(ACTION_REMIND);
        intent.putExtra("remindId", remindId);
        // The request code is the id cast to int. FLAG_UPDATE_CURRENT refreshes the remindId extra
        // of an existing matching PendingIntent, and FLAG_IMMUTABLE keeps the Intent from being
        // changed by whoever receives it.
        return PendingIntent.getBroadcast(context, (int) clockId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void schedule(Context context, int weekFlag, long time, long clockId, long remindId) {
        Calendar at = Calendar.getInstance();
        Calendar clock = Calendar.getInstance();
        clock.setTimeInMillis(time);
        at.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
        at.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Moves forward one day at a time until the moment is in the future and, when weekFlag is
        // non-zero, falls on that weekday. For weekFlag 0 this takes at most one step, and for
        // weekFlag 1 to 7 at most seven. Example: at 09:00 on a Monday, a time of 08:30 with
        // weekFlag 2 lands on the next Monday, seven steps on.
        while (at.getTimeInMillis() <= System.currentTimeMillis()
                || (weekFlag != 0 && at.get(Calendar.DAY_OF_WEEK) != weekFlag)) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set is one-shot: the alarm fires once, and nothing here schedules it again for a later
        // day.
        alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), pendingIntent(context, clockId, remindId));
    }
}
