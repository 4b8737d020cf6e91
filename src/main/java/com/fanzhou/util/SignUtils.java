package com.fanzhou.util;

import com.elnoren.library.util.HashUtil;

/**
 * Signs texts for the backend: the MD5 as 32 lowercase hex digits.
 */
public class SignUtils {

    public static String md5(String text) {
        return HashUtil.hash(text);
    }
}
