/*
 * Checks the personal-info edit screens for name, sex and phone. Each screen is opened with an
 * Account parsed from JSON (uid 1001, sex 1) and an editType, both inside a single "args" bundle
 * extra. A submit goes to the passport backend, and the screen then either finishes with a result
 * bundle or toasts the server's message. The phone test follows the code flow in order: rejecting
 * a blank number, sending the code request and starting the 60-second countdown, then the account
 * update whose shift flag tells the caller to refresh.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonEditTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("passport.example", "sso.example");
        Backend.reset();
    }

    /**
     * This helper is generic over the activity type because all three screens read the same
     * "userInfo" and "editType" keys; the name and sex tests pass 0, and the phone test passes
     * TYPE_PHONE.
     */
    private static <T extends Activity> T open(Class<T> type, int editType) {
        Bundle args = new Bundle();
        args.putParcelable("userInfo", new Gson().fromJson("{\"uid\":\"1001\",\"name\":\"张三\",\"sex\":1}", Account.class));
        args.putInt("editType", editType);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("args", args);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aNewNameGoesWithTheUidAndComesBack() {
        Backend.reply("passport.example/api/user/update", "{\"result\":1}");
        PersonNameEditActivity activity = open(PersonNameEditActivity.class, 0);
        ((EditText) activity.findViewById(R.id.editName)).setText("李四");
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(activity::isFinishing);
        // Only the uid and the start of the name parameter are checked, so the assertion does not
        // depend on how the Chinese name is encoded.
        assertTrue(Backend.requests("/api/user/update").get(0).query.contains("uid=1001&name="));
        Account account = shadowOf(activity).getResultIntent().getBundleExtra("args").getParcelable("newUserInfo");
        assertEquals("李四", account.getName());
    }

    @Test
    public void aRefusedSexChangeToastsTheMessage() {
        Backend.reply("passport.example/api/user/update", "{\"result\":0,\"msg\":\"不允许修改\"}");
        PersonSexEditActivity activity = open(PersonSexEditActivity.class, 0);
        // The account starts with sex 1, so choosing the female row is expected to send sex=0.
        Wait.tap(activity.findViewById(R.id.rlFemale));
        Wait.tap(activity.findViewById(R.id.btnRight));
        // A result of 0 counts as a refusal: msg becomes the toast text and the screen stays open,
        // so the test waits on the toast instead of on finishing.
        Wait.until(() -> "不允许修改".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.requests("/api/user/update").get(0).query.contains("sex=0"));
    }

    @Test
    public void aBlankPhoneGetsNoCodeANewOneDoesAndAShiftedAccountIsRefreshed() {
        Backend.reply("passport.example/api/sendcode", "{\"result\":1,\"msg\":\"已发送\"}");
        Backend.reply("passport.example/api/account/update", "{\"result\":1,\"shift\":true}");
        PersonEmailPhoneEditActivity activity = open(PersonEmailPhoneEditActivity.class, PersonEmailPhoneEditActivity.TYPE_PHONE);
        // OK with an empty field is rejected locally with a toast before any request is made.
        Wait.tap(activity.findViewById(R.id.btnOk));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // This code request is made while the field is still blank; the later get(0) check depends
        // on it not reaching the backend.
        Wait.tap(activity.findViewById(R.id.getValidCode));

        ((EditText) activity.findViewById(R.id.etEmail_phone)).setText("13900000000");
        Wait.tap(activity.findViewById(R.id.getValidCode));
        Button code = activity.findViewById(R.id.getValidCode);
        // The button label switching to the countdown text is the visible sign that the code
        // request succeeded.
        Wait.until(() -> "60s后重新获取".equals(code.getText().toString()));
        // The blank number asked for no code: only the one with the number went out.
        assertEquals("13900000000", Backend.requests("/api/sendcode").get(0).form.get("phone"));
        ((EditText) activity.findViewById(R.id.etValid_code)).setText("1234");
        Wait.tap(activity.findViewById(R.id.btnOk));
        // Each poll idles the main looper for 100 ms, so posts delayed after the update reply get
        // to run before isFinishing is checked.
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.isFinishing();
        });
        // The update query carries the phone, country code 86 and the typed code as rcode, in that
        // order.
        assertTrue(Backend.requests("/api/account/update").get(0).query.contains("phone=13900000000&countrycode=86&rcode=1234"));
        // The reply's "shift": true comes back to the caller as refreshFromNet in the result
        // bundle.
        assertTrue(shadowOf(activity).getResultIntent().getBundleExtra("args").getBoolean("refreshFromNet"));
    }
}
