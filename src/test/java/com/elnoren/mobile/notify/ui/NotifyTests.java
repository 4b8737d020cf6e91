package com.elnoren.mobile.notify.ui;

import android.content.Context;

import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.mobile.notify.db.FoldersDao;
import com.elnoren.mobile.notify.db.ListNoticeDao;
import com.elnoren.mobile.notify.db.NoticeDatabase;
import com.elnoren.study.account.AccountManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Signs the test user in as the app keeps it, and forgets the notice store of an earlier test
 * (its singletons hold that test's application).
 */
public final class NotifyTests {

    private NotifyTests() {
    }

    public static void signIn(String uid, String puid) throws Exception {
        for (Class<?> c : new Class<?>[]{NoticeDatabase.class, ListNoticeDao.class, DraftNoticeDao.class, FoldersDao.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"" + uid + "\",\"puid\":\"" + puid + "\",\"name\":\"张三\"}")
                .putString("token", "t-1")
                .commit();
        AccountManager.getInstance().init();
    }
}
