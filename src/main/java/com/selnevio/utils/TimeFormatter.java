package com.selnevio.utils;

import java.util.Locale;

/**
 * Durations for display.
 */
public class TimeFormatter {

    /**
     * ms as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String format(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The inverse of format: "mm:ss" or "h:mm:ss" as ms; 0 when empty or not a time.
     */
    public static long toTimestamp(String text) {
        long seconds = 0;
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            for (String part : text.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }
}
