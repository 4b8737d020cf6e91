/*
 * Covers the splash screen's first-start consent dialog, whose answer is kept as the First flag in
 * the FirstStart preferences. Agreeing clears the flag, closes the dialog and, after the splash
 * delay, leads to home and then login. Cancelling keeps both the flag and the dialog. A later
 * start with the flag cleared shows no dialog.
 */
package com.elnoren.mobile.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SharedPreferences firstStart() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FirstStart", Context.MODE_PRIVATE);
    }

    @Test
    public void agreeingRecordsItAndLeadsToLoginWithNoAccount() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_agree).performClick();
        // getBoolean defaults to true here, so false proves the flag was written, not merely
        // absent.
        assertFalse(firstStart().getBoolean("First", true));
        assertFalse(dialog.isShowing());

        // Moves the fake clock 3000 ms so the delayed hand-off to home runs.
        shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofMillis(3000));
        Application app = RuntimeEnvironment.getApplication();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());

        // Once built, home starts the login screen, because no account was saved in this test.
        Robolectric.buildActivity(MainTabActivity.class, main).setup();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void cancellingLeavesTheFlagAndASecondStartSkipsTheDialogOnceAgreed() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(firstStart().getBoolean("First", true));
        // The dialog is still showing after cancel, so the user cannot get past it without
        // agreeing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        firstStart().edit().putBoolean("First", false).commit();
        // Clears the remembered latest dialog. Otherwise the first start's dialog would still be
        // returned and the null check could not pass.
        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
