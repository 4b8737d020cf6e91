package com.elnoren.reminder.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.reminder.bean.RemindBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps reminders on the device, each with the JSON of what it reminds of (here a notice).
 */
public class RemindHelper {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("reminders", Context.MODE_PRIVATE);
    }

    /** Stores the reminders; each gets an id and a creation time. The same beans come back. */
    public static List<RemindBean> addReminds(Context context, List<RemindBean> beans, String json) {
        List<RemindBean> added = new ArrayList<>();
        SharedPreferences.Editor editor = store(context).edit();
        for (RemindBean bean : beans) {
            long now = System.currentTimeMillis() + added.size();
            bean.setId(now);
            bean.setCreatTime(now);
            editor.putString(String.valueOf(now), json);
            added.add(bean);
        }
        editor.apply();
        return added;
    }

    /** Points the reminder made at creatTime at the new JSON. */
    public static void updateRemind(Context context, long creatTime, String json) {
        store(context).edit().putString(String.valueOf(creatTime), json).apply();
    }
}
