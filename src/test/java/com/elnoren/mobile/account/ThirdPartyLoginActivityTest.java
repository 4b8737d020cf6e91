/*
 * Drives the third-party sign-in screen with deep links. setUp starts and resets the passport
 * host, then reloads the account state. open() builds the activity from a VIEW intent. Each test
 * queues a login reply, waits until the screen finishes, and then checks the form that was sent,
 * the next screen and the stored account.
 */
package com.elnoren.mobile.account;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.Wait;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Start and reset run before init(), so replies and requests from an earlier test cannot
        // leak into this one.
        Backend.start("passport.example");
        Backend.reset();
        AccountManager.getInstance().init();
    }

    private ThirdPartyLoginActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(ThirdPartyLoginActivity.class, intent).setup().get();
    }

    @Test
    public void aLoginLinkSignsInThroughTheServiceAndOpensHome() {
        Backend.reply("passport.example/api/login/thirdparty", "{\"result\":1,\"uid\":\"2002\",\"name\":\"李四\"}");
        ThirdPartyLoginActivity activity = open("cxstudy://login?code=abc&from=school");
        // The login call returns off the main thread. Wait.until idles the main looper until the
        // screen finishes, because checking straight after open() would still see it open.
        Wait.until(activity::isFinishing);
        assertEquals("abc", Backend.requests("/api/login/thirdparty").get(0).form.get("code"));
        assertEquals("school", Backend.requests("/api/login/thirdparty").get(0).form.get("from"));
        assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2002", AccountManager.getInstance().getUid());
    }

    @Test
    public void aRefusedOrBadLinkJustCloses() {
        Backend.reply("passport.example/api/login/thirdparty", "{\"result\":0,\"msg\":\"授权已过期\"}");
        ThirdPartyLoginActivity refused = open("cxstudy://login?code=old");
        Wait.until(refused::isFinishing);
        assertTrue(AccountManager.getInstance().needsLogin());

        // A link with no code and an https link both finish within setup() itself, with no wait.
        // The single recorded request below shows that only the refused code reached the service.
        assertTrue(open("cxstudy://login").isFinishing());
        assertTrue(open("https://home.example/login?code=abc").isFinishing());
        assertEquals(1, Backend.requests("/api/login/thirdparty").size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
