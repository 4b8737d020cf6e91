package com.elnoren.mobile.rklive;

import java.util.Locale;

/**
 * Play times as the replay controls show them.
 */
class TimeFormatter {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
            : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
