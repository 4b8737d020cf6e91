/*
 * Robolectric tests for code-based login against a stubbed passport.example: picking a country
 * code, requesting an SMS code, and signing in with it. The country-picker round trip is done by
 * hand. The test takes the intent the screen started for a result, builds NationalCodeActivity
 * from it, clicks a row and feeds the picker's result intent back through receiveResult. With no
 * country chosen, requests carry countrycode 86; after +61 is chosen they carry 61 without the
 * plus sign.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginByCodeActivityTest {

    private LoginByCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start("passport.example");
        Backend.reset();
        AccountManager.getInstance().init();
        activity = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
    }

    /**
     * Returns a TextView's current text as a plain String.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aChosenCountryCodeAndTheCodeRequestReachTheService() {
        // Tapping the country code starts the picker for a result, and that same intent is reused
        // to build the picker.
        Wait.tap(activity.findViewById(R.id.tv_national_code));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        NationalCodeActivity picker = Robolectric.buildActivity(NationalCodeActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_national_code);
        // Idling the picker's looper lets the RecyclerView lay out its rows before they are
        // searched.
        shadowOf(picker.getMainLooper()).idle();
        // Only laid-out children are scanned, so +61 must be among the rows on screen; if several
        // rows match, the last one wins.
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView code = list.getChildAt(i).findViewById(R.id.tv_code);
            if (code != null && "+61".equals(code.getText().toString())) {
                row = i;
            }
        }
        list.getChildAt(row).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The two activities are built separately, so the picker's result has to be delivered to
        // the login screen by hand.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+61", text(R.id.tv_national_code));

        Backend.reply("passport.example/api/sendcode", "{\"result\":1,\"msg\":\"验证码已发送\"}");
        ((EditText) activity.findViewById(R.id.et_account)).setText("7700900123");
        // The button switches at once to a 60-second countdown and is disabled, before the reply's
        // message appears as a toast.
        Wait.tap(activity.findViewById(R.id.tv_request_code));
        assertEquals("60s后重新获取", text(R.id.tv_request_code));
        assertFalse(activity.findViewById(R.id.tv_request_code).isEnabled());
        Wait.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The chosen +61 is sent as countrycode 61, alongside the phone number as typed.
        assertEquals("61", Backend.requests("/api/sendcode").get(0).form.get("countrycode"));
        assertEquals("7700900123", Backend.requests("/api/sendcode").get(0).form.get("phone"));
    }

    @Test
    public void aWrongCodeShowsTheRepliedMessageAndARightOneSignsIn() {
        Backend.reply("passport.example/api/loginbycode", "{\"result\":0,\"msg\":\"验证码错误\"}");
        ((EditText) activity.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.et_password)).setText("0000");
        Wait.tap(activity.findViewById(R.id.btn_login));
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // With no country chosen, the request carries 86.
        assertEquals("86", Backend.requests("/api/loginbycode").get(0).form.get("countrycode"));
        assertTrue(AccountManager.getInstance().needsLogin());

        Backend.reply("passport.example/api/loginbycode", "{\"result\":1,\"uid\":\"3003\"}");
        // Main-looper time moves on 600 ms before the second tap, so delayed tasks left by the
        // failed attempt run first.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Wait.tap(activity.findViewById(R.id.btn_login));
        Wait.until(activity::isFinishing);
        // The second request, at index 1, still carries the code 0000 typed before the failure. A
        // reply holding only uid 3003 is enough to sign in.
        assertEquals("0000", Backend.requests("/api/loginbycode").get(1).form.get("code"));
        assertEquals("3003", AccountManager.getInstance().getUid());
    }
}
