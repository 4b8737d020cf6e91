package com.android.common.utils;

import com.elnoren.library.util.HashUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HttpUtils {

    /** The check value of a course page request: the hash of the current day. */
    public static String getCourseEncode() {
        return HashUtil.hash(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
    }
}
