package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the share SDK (not served): the entry that hands activity results to a platform's
 * client. No client is installed on this device, so no share waits for a result; the last one
 * handed over is kept.
 */
public class UMShareAPI {

    private static UMShareAPI instance;
    private Intent lastResult;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastResult = data;
    }
}
