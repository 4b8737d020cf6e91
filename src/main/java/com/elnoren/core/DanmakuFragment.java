package com.elnoren.core;

import android.app.Application;

import com.elnoren.library.app.AppActivityManager;
import com.selnevio.files.AppStorage;

/**
 * The application: it keeps track of the live screens so the whole app can be closed at once.
 */
public class DanmakuFragment extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppActivityManager.getInstance().register(this);
        AppStorage.init(this);
    }

    public void exitApp() {
        AppActivityManager.getInstance().finishAll();
    }
}
