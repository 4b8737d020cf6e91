/*
 * Checks the path from splash to ad. startSplashWithAd stores a doodle ad with a chosen expiry,
 * runs the splash for 3000 ms of fake time and returns the newest screen it started. Two tests
 * then build DoodleActivity from that intent to check its countdown, a tap on the ad and the skip
 * button. An expired ad sends the splash straight home instead.
 */
package com.elnoren.mobile.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoodleActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("home.example", "passport.example", "study.example");
        Backend.reset();
        // With First set to false, the splash skips its first-start dialog and goes on to its
        // timed hand-off.
        app.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("First", false).commit();
    }

    private Intent startSplashWithAd(long expire) {
        PreferenceUtil.put(app, "doodleData", "{\"ad\":[{\"imgs\":[\"http://home.example/ad.png\"],\"expire\":"
                + expire + ",\"adType\":0,\"link\":\"http://home.example/promo\",\"title\":\"活动\"}]}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moving the fake clock 3000 ms lets the splash's delayed step run, so a started intent is
        // queued when it returns.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anUnexpiredAdShowsWithItsCountdownAndATapOpensItsLink() {
        // An expiry 3 600 000 ms (one hour) ahead keeps the ad valid. anExpiredAdGoesStraightHome
        // uses now minus 1 ms.
        Intent doodle = startSplashWithAd(System.currentTimeMillis() + 3600_000L);
        assertEquals(DoodleActivity.class.getName(), doodle.getComponent().getClassName());

        DoodleActivity activity = Robolectric.buildActivity(DoodleActivity.class, doodle).setup().get();
        assertEquals("跳过3s", ((TextView) activity.findViewById(R.id.btn_jump)).getText().toString());
        // The skip label counts down once per second: 跳过3s at start, then 跳过2s after 1000 ms of
        // fake time.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("跳过2s", ((TextView) activity.findViewById(R.id.btn_jump)).getText().toString());

        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.vp_doodle);
        Wait.tap(pager.getChildAt(0));
        // peek leaves the intent queued, so Wait.started() below still lists the web viewer, as
        // the newest entry.
        WebViewerParams params = shadowOf(app).peekNextStartedActivity().getParcelableExtra("webViewerParams");
        assertEquals("http://home.example/promo", params.getUrl());
        // Wait.started() reverses the queue so the list reads oldest first: home, then login, then
        // the page of the ad's link.
        assertEquals(Arrays.asList(MainTabActivity.class.getName(), LoginActivity.class.getName(),
                WebAppViewerActivity.class.getName()), Wait.started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skippingGoesHome() {
        DoodleActivity activity = Robolectric.buildActivity(DoodleActivity.class,
                startSplashWithAd(System.currentTimeMillis() + 3600_000L)).setup().get();
        // Skipping starts home and login, as the tap does, but no web viewer.
        activity.findViewById(R.id.jump_view).performClick();
        assertEquals(Arrays.asList(MainTabActivity.class.getName(), LoginActivity.class.getName()), Wait.started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExpiredAdGoesStraightHome() {
        Intent next = startSplashWithAd(System.currentTimeMillis() - 1);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }
}
