package com.fanzhou.util;

import com.elnoren.library.util.HashUtil;

/**
 * Signs a request's parameter string (with its key appended) as the backend checks it.
 */
public class SignUtil {

    public static String sign(String body) {
        return HashUtil.hash(body);
    }
}
