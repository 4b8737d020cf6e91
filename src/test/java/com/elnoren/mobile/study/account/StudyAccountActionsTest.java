/*
 * Checks that a rejected session clears the account and leads to login. An account and token are
 * stored, the app and AccountManager are initialised, and the main tab screen opens without
 * starting anything else. A stubbed /api/userinfo reply with result -1 then makes syncUserInfo
 * sign out, toast the reply's message, start LoginActivity and leave the account preferences
 * empty.
 */
package com.elnoren.mobile.study.account;

import android.app.Application;

import com.elnoren.mobile.Wait;
import com.elnoren.mobile.app.AppInitializer;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyAccountActionsTest {

    @Test
    public void aGoneSessionSignsOutAndLeadsToTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start("passport.example");
        Backend.reset();
        app.getSharedPreferences("account", 0).edit().putString("account", "{\"uid\":\"1001\"}").putString("token", "t-1").commit();
        AppInitializer.getInstance().init(app);
        AccountManager.getInstance().init();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Nothing is started while the stored account stands, so the later LoginActivity start can
        // only come from the failed sync.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        Backend.reply("passport.example/api/userinfo", "{\"result\":-1,\"msg\":\"登录已失效，请重新登录\"}");
        // The sync sends the stored token t-1, and its completion is awaited through needsLogin
        // turning true.
        AccountManager.getInstance().syncUserInfo();
        Wait.until(() -> AccountManager.getInstance().needsLogin());

        assertEquals("t-1", Backend.requests("/api/userinfo").get(0).form.get("token"));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("account", 0).getAll().isEmpty());
    }
}
