package com.elnoren.mobile.app;

import android.app.Application;

import com.elnoren.core.StringResources;
import com.elnoren.library.app.AppActivityManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.account.StudyAccountActions;
import com.elnoren.study.account.AccountManager;

/**
 * Start-up of the app once the user has entered it: the account core gets the app's actions.
 */
public class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();

    private boolean initialized;
    private boolean launchingFromLink;

    public static AppInitializer getInstance() {
        return instance;
    }

    public synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        StringResources.init(application);
        AccountManager.getInstance().setAccountActions(new StudyAccountActions(application));
        initialized = true;
    }

    /**
     * Set while a link opens the app.
     */
    public void setLaunchingFromLink(boolean launchingFromLink) {
        this.launchingFromLink = launchingFromLink;
    }

    /**
     * The app counts as running while its home screen lives.
     */
    public boolean isAppRunning() {
        return isMainActivityAlive();
    }

    public boolean isMainActivityAlive() {
        return AppActivityManager.getInstance().contains(MainTabActivity.class);
    }
}
