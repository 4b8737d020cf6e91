package com.elnoren.mobile.graphicwork;

/**
 * Recording lengths for display.
 */
public class TimeFormatter {

    /**
     * seconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String format(long seconds) {
        return com.selnevio.utils.TimeFormatter.format(seconds * 1000);
    }
}
