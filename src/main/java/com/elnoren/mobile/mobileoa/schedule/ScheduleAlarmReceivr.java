/*
 * Reloads the schedule whose cid the alarm intent carries and, unless the row is gone or done,
 * posts a high-importance notification with its title and formatted time that opens
 * ScheduleDetailActivity.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.R;

/**
 * Takes a schedule's reminder alarm and shows the schedule as a notification that opens it.
 */
public class ScheduleAlarmReceivr extends BroadcastReceiver {

    private static final String CHANNEL_ID = "schedule_remind";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, which matches no AUTOINCREMENT cid, so the lookup returns null.
        int cid = intent.getIntExtra("scheduleRemindId", 0);
        ScheduleInfo info = ScheduleDbHelper.getInstance(context).getSchedule(cid);
        if (info == null || info.getDonestate() == 1) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "日程提醒", NotificationManager.IMPORTANCE_HIGH));
        Intent open = new Intent(context, ScheduleDetailActivity.class);
        open.putExtra("scheduleID", cid);
        open.putExtra("typeFrom", 0);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using cid as request code keeps one PendingIntent per schedule; intents differing only
        // in extras would otherwise share one and open the wrong schedule.
        PendingIntent pi = PendingIntent.getActivity(context, cid, open, PendingIntent.FLAG_IMMUTABLE);
        // Notification id cid means a later alarm for the same schedule replaces its earlier
        // notification.
        nm.notify(cid, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.detail_done_icon_blue)
                .setContentTitle(info.getTitle())
                .setContentText(ScheduleTimeUtil.formatTime(context, info.getHappentime()))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build());
    }
}
