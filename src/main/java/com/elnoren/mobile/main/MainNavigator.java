package com.elnoren.mobile.main;

import android.app.Activity;

import com.fanzhou.AppSettings;

/**
 * What the home screen remembers for the app's screens.
 */
public class MainNavigator {

    private static final MainNavigator INSTANCE = new MainNavigator();

    public static MainNavigator getInstance() {
        return INSTANCE;
    }

    /**
     * The user confirmed the tip before saving to the course resources: it is not shown again.
     */
    public void onSaveTipConfirmed(Activity activity) {
        AppSettings.saveTipState = 1;
    }
}
