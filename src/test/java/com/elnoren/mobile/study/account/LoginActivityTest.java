/*
 * Robolectric tests for the password login screen, each run against a reset stub backend for
 * passport.example and a freshly initialised AccountManager. The login helper fills the account
 * and password fields and taps the login button through Wait.tap. Tests stub /api/login, read the
 * recorded form, and check both the screen (toasts, whether it finishes) and the stored account
 * state. The agreement checkbox gates the login, phone-login and sign-up controls, and the
 * Done-key path only signs in once it is ticked.
 */
package com.elnoren.mobile.study.account;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Rebuilt in setUp for every test, after the backend and account manager are reset.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // The backend and AccountManager are set up before the activity is built, so each test
        // starts with no recorded requests and freshly loaded account state.
        Backend.start("passport.example");
        Backend.reset();
        AccountManager.getInstance().init();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String account, String password) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        Wait.tap(activity.findViewById(R.id.btn_login));
    }

    @Test
    public void theAgreementBoxGatesTheButtons() {
        // Unticked at start, so login is disabled. Ticking enables login and phone login, and
        // unticking disables sign-up again.
        CheckBox agree = activity.findViewById(R.id.cb_selected);
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        agree.setChecked(true);
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        assertTrue(activity.findViewById(R.id.tv_login_by_phone).isEnabled());
        agree.setChecked(false);
        assertFalse(activity.findViewById(R.id.tv_sign_up).isEnabled());
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutARequest() {
        // Each empty field gets its own toast, account first and then password, and neither
        // attempt reaches /api/login.
        login("", "secret");
        assertEquals(activity.getString(R.string.string_account_enter_phone_number), ShadowToast.getTextOfLatestToast());
        login("13800000000", "");
        assertEquals(activity.getString(R.string.string_account_enter_password), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests("/api/login").isEmpty());
    }

    @Test
    public void aSuccessReplySignsInAndIsKept() {
        Backend.reply("passport.example/api/login", "{\"result\":1,\"uid\":\"1001\",\"name\":\"张三\",\"token\":\"t-1\"}");
        // The account is padded with spaces and the password has an inner space. The form shows
        // the account trimmed to 13800000000, while the password is sent exactly as typed.
        login(" 13800000000 ", "p w");
        // The activity finishing marks a successful login.
        Wait.until(activity::isFinishing);

        Backend.Request request = Backend.requests("/api/login").get(0);
        assertEquals("13800000000", request.form.get("account"));
        assertEquals("p w", request.form.get("password"));
        assertFalse(AccountManager.getInstance().needsLogin());
        // Running init again reloads the account from storage, so uid 1001 shows the sign-in was
        // persisted. The login record store keeps the trimmed account as its first entry.
        AccountManager.getInstance().init();
        assertEquals("1001", AccountManager.getInstance().getUid());
        assertEquals("13800000000", LoginRecordStore.loadRecords(activity).get(0).getAccount());
    }

    @Test
    public void aFailureReplyShowsItsMessageAndStays() {
        Backend.reply("passport.example/api/login", "{\"result\":0,\"msg\":\"密码错误\"}");
        login("13800000000", "wrong");
        // The reply's msg is shown as the toast, while the screen stays open and the user still
        // needs to log in.
        Wait.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(AccountManager.getInstance().needsLogin());
    }

    @Test
    public void doneOnThePasswordSignsInOnlyOnceTheAgreementIsTicked() {
        Backend.reply("passport.example/api/login", "{\"result\":1,\"uid\":\"1001\",\"name\":\"张三\",\"token\":\"t-1\"}");
        EditText password = activity.findViewById(R.id.et_password);
        ((EditText) activity.findViewById(R.id.et_account)).setText("13800000000");
        password.setText("secret");
        // With the agreement unticked, Done on the password shows no loading overlay. Once it is
        // ticked, the same action signs in, and only that second attempt reaches /api/login,
        // giving a count of one.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_transparent).getVisibility());
        ((CheckBox) activity.findViewById(R.id.cb_selected)).setChecked(true);
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Wait.until(activity::isFinishing);
        assertEquals(1, Backend.requests("/api/login").size());
    }
}
