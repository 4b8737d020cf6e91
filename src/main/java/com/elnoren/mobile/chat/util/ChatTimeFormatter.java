package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A message time as a chat list shows it: the time of day today, else the date; none for 0.
 */
public class ChatTimeFormatter {

    public static String formatTime(long time, Context context) {
        if (time <= 0) {
            return "";
        }
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
