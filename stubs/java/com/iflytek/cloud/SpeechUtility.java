package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the speech SDK (not served): the SDK's licence check. No app id is known to it,
 * so every one is refused and no utility is made.
 */
public class SpeechUtility {

    /** The SDK's code for an app id it does not accept. */
    public static final int ERROR_INVALID_APPID = 10407;

    private static String refusedParams;

    public static SpeechUtility createUtility(Context context, String params) {
        refusedParams = params;
        return null;
    }

    /** The SDK start-up code: the refusal while an app id was given. */
    static int initCode() {
        return refusedParams == null ? 0 : ERROR_INVALID_APPID;
    }
}
