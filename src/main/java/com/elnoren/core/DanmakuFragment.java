package com.elnoren.core;

import android.app.Application;

import com.elnoren.library.app.AppActivityManager;
import com.elnoren.reader.CReader;
import com.elnoren.study.account.AccountManager;
import com.selnevio.files.AppStorage;

/**
 * The application: it keeps track of the live screens so the whole app can be closed at once,
 * sets the notes' file folder, and reads the stored account, so a screen the system opens directly
 * knows who is signed in, and hands the reader its callback.
 */
public class DanmakuFragment extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppActivityManager.getInstance().register(this);
        AppStorage.init(this);
        AccountManager.getInstance().init();
        CReader.get().setCallback(new ReaderCallback(this));
    }

    public void exitApp() {
        AppActivityManager.getInstance().finishAll();
    }
}
