/*
 * Turns schedule times in epoch milliseconds into display text, and reads the first time written
 * in a title. Two patterns are tried in order: a full date first, then an hour with an optional
 * relative day and part of day.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Schedule times: shown as text, and read out of a title ("2026-12-20 9:30", "明天10点半").
 */
public class ScheduleTimeUtil {

    /**
     * Year, month and day separated by -, / or Chinese characters, then an optional hour and
     * minute. A missing hour becomes 9 and a missing minute 0.
     */
    private static final Pattern DATE = Pattern.compile("(\\d{4})[-/年](\\d{1,2})[-/月](\\d{1,2})日?(?:\\s*(\\d{1,2})[:：点时](\\d{1,2})?)?");
    private static final Pattern DAY_TIME = Pattern.compile("(今天|明天|后天)?(上午|下午|晚上)?(\\d{1,2})[:：点时](半|\\d{1,2})?");

    public static String formatTime(Context context, long time) {
        // A new formatter each call, 24-hour and zero-padded, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * The first time named in the text; an IllegalArgumentException when there is none.
     */
    public static long parseTime(String text) {
        Calendar cal = Calendar.getInstance();
        // The clock is zeroed to the whole minute; a relative match keeps today's date.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Matcher m = DATE.matcher(text);
        if (m.find()) {
            cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                    m.group(4) == null ? 9 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)));
            return cal.getTimeInMillis();
        }
        m = DAY_TIME.matcher(text);
        if (!m.find()) {
            throw new IllegalArgumentException("no time in " + text);
        }
        int hour = Integer.parseInt(m.group(3));
        // "明天下午3点半" gives hour 3 + 12 = 15, minute 30 and one added day.
        if (("下午".equals(m.group(2)) || "晚上".equals(m.group(2))) && hour < 12) {
            hour += 12;
        }
        int minute = m.group(4) == null ? 0 : "半".equals(m.group(4)) ? 30 : Integer.parseInt(m.group(4));
        cal.add(Calendar.DAY_OF_MONTH, "明天".equals(m.group(1)) ? 1 : "后天".equals(m.group(1)) ? 2 : 0);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }
}
