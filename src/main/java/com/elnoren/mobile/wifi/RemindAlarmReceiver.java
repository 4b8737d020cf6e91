/*
 * On the "com.elnoren.punch.remind" alarm, looks up the stored reminder by id. If it exists and is
 * switched on, it vibrates and shows the reminder notification when Wi-Fi is available, or shows
 * the no-Wi-Fi notification otherwise, and then starts AutoSetReminderService.
 */
package com.elnoren.mobile.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.datarepository.RemindRepository;
import com.elnoren.mobile.wifi.util.ReminderUtils;
import com.fanzhou.util.StringUtils3;

/**
 * Handles the "com.elnoren.punch.remind" alarm. A missing remindId reads as 0.
 */
public class RemindAlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (StringUtils3.isEmpty(intent.getAction())){
            return;
        }
        if (intent.getAction().equalsIgnoreCase("com.elnoren.punch.remind")){

            long rid = intent.getLongExtra("remindId", 0);
            RemindInfo remindInfo = RemindRepository.getInstance(context).getRemindInfo(rid);
            // An open value of 0 means switched off; any other value counts as on.
            if (remindInfo != null && remindInfo.getOpen() != 0) {
                if (ReminderUtils.isWifiAvailable(context.getApplicationContext())){
                    startVibrateService(context);
                    ReminderUtils.notifyRemind(context,remindInfo);
                }else {
                    ReminderUtils.notifyRemindNoWifi(context,remindInfo);
                }
                // Starts after either notification, but never when the reminder is missing or
                // switched off.
                startAutoSetService(context);
            }
        }
    }

    /**
     * 设置下次签到提醒
     * @param context
     */
    private void startAutoSetService(Context context){
        Intent intent = new Intent(context,AutoSetReminderService.class);
        context.startService(intent);
    }

    /**
     * 震动
     * @param context
     */
    private void startVibrateService(Context context){
        Intent intent = new Intent(context, PlayVibrateService.class);
        context.startService(intent);
    }

}
