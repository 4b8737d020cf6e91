/*
 * Checks the device maker reported by Build.MANUFACTURER against two fixed names, ignoring letter
 * case.
 */
package com.elnoren.mobile.live;

import android.os.Build;

/**
 * 手机厂商系统判断
 */
public class RomUtil {

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
