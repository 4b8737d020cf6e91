/*
 * Plain stand-in for the RongKe cloud SDK (a multi-party audio/video meeting SDK), which is not
 * served here. It signs the account in locally: no network.
 */
package com.rongkecloud.sdkbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rongkecloud.sdkbase.interfaces.InitCallBack;

/**
 * The SDK's base: the cloud host and the signed-in account.
 */
public class RKCloud {

    /**
     * Error code of init when the account or password is empty.
     */
    public static final int ERROR_ACCOUNT_OR_PASSWORD_EMPTY = 1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The cloud host is only kept: nothing is sent to it.
    private static String rootHost;
    private static int rootPort;
    private static String userName;

    public static void setRootHost(String host, int port) {
        rootHost = host;
        rootPort = port;
    }

    /**
     * Signs the account in. The callback runs later on the main thread, as the SDK's does.
     */
    public static void init(Context context, final String account, final String password, final InitCallBack callBack) {
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                callBack.onFail(ERROR_ACCOUNT_OR_PASSWORD_EMPTY);
            } else {
                userName = account;
                callBack.onSuccess();
            }
        });
    }

    /**
     * The account signed in by the last successful init; null before it.
     */
    public static String getUserName() {
        return userName;
    }
}
