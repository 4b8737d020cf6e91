/*
 * Runs on the IntentService worker thread and reschedules alarms for each reminder of the current
 * account that is switched on. An every-day reminder gets one reminder alarm; any other gets one
 * alarm per day in its comma list.
 */
package com.elnoren.mobile.wifi;

import android.app.IntentService;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.datarepository.RemindRepository;
import com.elnoren.mobile.wifi.util.AlarmScheduler;
import com.elnoren.study.account.AccountManager;

/**
 * 提醒响过后，为打开的提醒排下一次闹钟
 */
public class AutoSetReminderService extends IntentService {

    public AutoSetReminderService() {
        super("AutoSetReminderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        for (RemindInfo info : RemindRepository.getInstance(this).getRemindInfoList(puid)) {
            // An open value of 0 means the reminder is off and gets no alarm.
            if (info.getOpen() == 0) {
                continue;
            }
            String repeat = info.getRepeat();
            // Any one of three signs makes a reminder every-day: the EVERY_DAY looper type, no
            // repeat text, or repeat text equal to the every-day string; it then gets one alarm
            // with flag 0.
            if (info.getLooperType() == RemindInfo.Looper.EVERY_DAY.ordinal() || repeat == null
                    || repeat.equals(getString(R.string.every_day_text))) {
                AlarmScheduler.scheduleRemind(this, 0, info);
                continue;
            }
            String[] days = repeat.split(",");
            for (int i = 0; i < days.length; i++) {
                // A blank or non-numeric entry throws NumberFormatException out of onHandleIntent,
                // so no later reminder gets an alarm.
                int flag = Integer.parseInt(days[i].trim());
                // For repeat text 2,4,6 the first entry gives scheduleRemind with flag 2, then 4
                // gives a clock with id remindId*1000+2 and 6 one with remindId*1000+4; later
                // entries below 2 get no alarm.
                if (i == 0) {
                    AlarmScheduler.scheduleRemind(this, flag, info);
                } else if (flag >= 2) {
                    AlarmScheduler.scheduleClock(this, flag, info.getRemindTime(), info.getRemindId() * 1000 + flag - 2);
                }
            }
        }
    }
}
