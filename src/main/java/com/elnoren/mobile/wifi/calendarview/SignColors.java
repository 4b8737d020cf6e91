/*
 * Holds two ARGB colour constants for the sign marks on the calendar.
 */
package com.elnoren.mobile.wifi.calendarview;

/**
 * 日历上签到标记的颜色
 */
public class SignColors {
    public static final int SIGNED = 0xFF0099FF;
    public static final int UNSIGNED = 0xFFFB362D;
}
