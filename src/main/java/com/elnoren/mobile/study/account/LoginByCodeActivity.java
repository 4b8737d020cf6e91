/*
 * Signs the user in with a phone number and a texted verification code. sendVerificationCode
 * enforces a 60-second gap through a static timestamp, starts a countdown that redraws
 * requestCodeView once a second through handler, and asks AccountManager to send the code. login()
 * passes the account, nationalCode and code to AccountManager.loginByCode. nationalCode starts as
 * "86" and is replaced by the result returned from NationalCodeActivity. A successful login does
 * not finish this screen directly; it closes when AccountManager reports an account change, and
 * back and swipe-back are blocked only while a login is still needed.
 */
package com.elnoren.mobile.study.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackChecker;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.library.util.CollectionStringUtils;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountListener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.account.SendCodeCallback;
import com.fanzhou.util.StringUtils3;

public class LoginByCodeActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognize the country-code picker's result.
     */
    private static final int REQUEST_NATIONAL_CODE = 0x9999;

    private TextView tvLeft;
    private TextView titleView;
    private EditText accountInput;
    private ImageView clearAccountButton;
    private EditText codeInput;
    private TextView requestCodeView;
    private Button loginButton;
    private View loadingView;
    private TextView nationalCodeView;

    /**
     * Created during activity construction on the main thread, so its posted countdown ticks run
     * on the UI thread. Pending ticks are cleared in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Sent with every code request and every login, and shown in nationalCodeView with a "+"
     * prefix once the user picks another code.
     */
    private String nationalCode = "86";

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (CommonUtils.isFastClick()){
                return;
            }
            int viewId = view.getId();
            if (viewId == R.id.tv_left) {
                onBackPressed();
            } else if (viewId == R.id.iv_clear_account) {
                // Clearing fires the account watcher, which hides this button.
                accountInput.setText("");
            } else if (viewId == R.id.tv_request_code) {
                sendVerificationCode();
            } else if (viewId == R.id.btn_login) {
                login();
            } else if (viewId == R.id.tv_national_code) {
                // The picked code comes back through onActivityResult under REQUEST_NATIONAL_CODE.
                NationalCodeActivity.start(LoginByCodeActivity.this, REQUEST_NATIONAL_CODE);
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The code field reuses the et_password id, so Done or Enter there logs in. Nothing
            // gates the button on this screen, so no enabled check is needed.
            if (v.getId() == R.id.et_password
                    && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)) {
                login();
                return true;
            }
            return false;
        }
    };

    /**
     * Only displays the server's message; a failure does not reset the countdown or lastSendTime.
     */
    private SendCodeCallback verifyCallback = new SendCodeCallback() {

        @Override
        public void onComplete() {

        }

        @Override
        public void onFailure(String msg) {
            MessageBox.show(LoginByCodeActivity.this, msg);
        }

        @Override
        public void onSuccess(String message) {
            MessageBox.show(LoginByCodeActivity.this, message);
        }
    };

    private LoginCallback loginCallback = new LoginCallback() {

        @Override
        public void onLoginStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoginFailed(String message) {
            loadingView.setVisibility(View.GONE);
            MessageBox.show(LoginByCodeActivity.this, message);
        }

        // Unlike LoginActivity, the screen stays open here; registerAccountListener finishes it
        // when the account changes.
        @Override
        public void onLoginSuccess() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoginAccount(String account) {
            if (CollectionStringUtils.isNotEmpty(account)) {
                LoginRecord loginRecord = new LoginRecord();
                loginRecord.setAccount(account);
                LoginRecordStore.saveRecord(LoginByCodeActivity.this, loginRecord);
            }
        }


        @Override
        public void onTokenReceived(String type, String token) {
            AccountManager.getInstance().setToken(token);
        }
    };


    private SwipeBackChecker swipeBackChecker = new SwipeBackChecker() {
        @Override
        public boolean isSwipeBackDisabled() {
            // Swipe-back is disabled while a login is needed and allowed once the user is signed
            // in.
            return (AccountManager.getInstance().needsLogin() ? true : false);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_code);
        SwipeBackHelper.get(this).setSwipeBackChecker(swipeBackChecker);
        registerAccountListener();
        initViews();
    }

    private void registerAccountListener() {
        AccountManager.getInstance().addAccountListener(this, new AccountListener() {
            @Override
            public void onAccountChanged() {
                finish();
            }
        });
    }

    private void initViews() {
        tvLeft = findViewById(R.id.tv_left);
        tvLeft.setOnClickListener(clickListener);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.login_phone_number);
        accountInput = findViewById(R.id.et_account);
        // clearAccountButton is assigned a few lines below, which is enough because this watcher
        // runs only on later text changes.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }
        });
        clearAccountButton = findViewById(R.id.iv_clear_account);
        clearAccountButton.setOnClickListener(clickListener);
        codeInput = findViewById(R.id.et_password);
        codeInput.setOnEditorActionListener(editorActionListener);
        requestCodeView = findViewById(R.id.tv_request_code);
        requestCodeView.setOnClickListener(clickListener);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setText(R.string.login);
        loginButton.setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        nationalCodeView = findViewById(R.id.tv_national_code);
        nationalCodeView.setOnClickListener(clickListener);
    }

    private void sendVerificationCode() {
        String account = accountInput.getText().toString().trim();
        boolean cancel = false;
        View viewFocus = null;

        // Only emptiness is checked here; the number's format is left to AccountManager and the
        // server.
        if (TextUtils.isEmpty(account)) {
            MessageBox.show(this, R.string.string_account_enter_phone_number);
            viewFocus = accountInput;
            cancel = true;
        }
        if (cancel) {
            if (viewFocus != null) {
                viewFocus.requestFocus();
            }
        } else {
            // Only one code request per 60 seconds, shared by all instances
            if (System.currentTimeMillis() - lastSendTime < 60 * 1000) {
                MessageBox.show(this, getString(R.string.time_left_to_send,
                        (60 * 1000 - (System.currentTimeMillis() - lastSendTime) + 999) / 1000));
                return;
            }
            // The timestamp and countdown are set before the request is made, so even a failed
            // send blocks another attempt for 60 seconds.
            lastSendTime = System.currentTimeMillis();
            startCountdown(60);
            AccountManager.getInstance().sendVerificationCode(this, account, nationalCode, verifyCallback);
        }
    }

    /**
     * Static, so the limit survives closing and reopening this screen within the same process. Its
     * initial 0 lets the first request through.
     */
    private static long lastSendTime;

    /**
     * Shows the remaining seconds on the request view and reposts itself with seconds - 1 after
     * 1000 ms. At 0 it re-enables the view and restores its color. Example: startCountdown(60)
     * reaches 0 about 60 seconds later.
     */
    private void startCountdown(final int seconds) {
        // Stops the chain once the activity is finishing, so no tick redraws a closing screen.
        if (isFinishing()) {
            return;
        }
        if (seconds > 0) {
            requestCodeView.setEnabled(false);
            requestCodeView.setText(seconds + "s后重新获取");
            requestCodeView.setTextColor(Color.parseColor("#999999"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(null);
                    startCountdown(seconds - 1);
                }
            }, 1000);
        } else {
            requestCodeView.setEnabled(true);
            requestCodeView.setText("重新获取");
            requestCodeView.setTextColor(Color.parseColor("#0099FF"));
            handler.removeCallbacks(null);
        }
    }

    private void login() {
        String account = accountInput.getText().toString().trim();
        // The code is not trimmed, while the account is, matching how LoginActivity treats the
        // password.
        String code = codeInput.getText().toString();

        boolean cancel = false;
        View viewFocus = null;

        if (CollectionStringUtils.isEmpty(account)) {
            MessageBox.show(this, R.string.string_account_enter_phone_number);
            viewFocus = accountInput;
            cancel = true;
        } else if (CollectionStringUtils.isEmpty(code)) {
            MessageBox.show(this, R.string.string_account_enter_verification_code);
            viewFocus = codeInput;
            cancel = true;
        }
        if (cancel) {
            if (viewFocus != null) {
                viewFocus.requestFocus();
            }
        } else {
            KeyboardUtils.hideSoftInput(getCurrentFocus());
            // nationalCode is whatever was last picked, or "86" if the picker was never used.
            AccountManager.getInstance().loginByCode(this, account, nationalCode, code, loginCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NATIONAL_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            NationalCode code = bundle.getParcelable("nationalCode");
            // An empty code from the picker leaves both the label and the current nationalCode
            // unchanged.
            if (!StringUtils3.isEmpty(code.getCode())) {
                nationalCodeView.setText("+" + code.getCode());
                nationalCode = code.getCode();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while AccountManager still requires a login.
        if (!AccountManager.getInstance().needsLogin()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so startCountdown never runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
