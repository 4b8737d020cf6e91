/*
 * Fetches the service's configuration on a new thread and stores the raw reply under the
 * preference key serverConfig.
 */
package com.elnoren.mobile.study.sync;

import android.content.Context;

import com.elnoren.mobile.util.PreferenceUtil;
import com.fanzhou.loader.support.DataLoader;

/**
 * Brings the service's settings for the app into the local settings, in the background.
 */
public class DataSyncHelper {

    static final String SERVER_CONFIG_URL = "http://study.example/apis/service/config";

    private final Context context;

    private DataSyncHelper(Context context) {
        // The application context is kept so the background thread holds no activity.
        this.context = context.getApplicationContext();
    }

    public static DataSyncHelper get(Context context) {
        // Each call makes a fresh helper.
        return new DataSyncHelper(context);
    }

    public void sync() {
        new Thread(() -> {
            try {
                PreferenceUtil.put(context, "serverConfig", DataLoader.load(SERVER_CONFIG_URL, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
