/*
 * Shows the account-and-password sign-in screen and passes the entered credentials to the shared
 * AccountManager. initViews wires one click listener, a text watcher, a touch listener and an
 * editor-action handler to the widgets, and it prefills the account from stored login records.
 * login() checks the inputs and hands loginCallback to AccountManager; that callback toggles the
 * loading overlay, saves the account as a LoginRecord, stores the token and closes the screen on
 * success. The agreeCheckBox enables or disables the login, sign-up and alternate-login controls.
 * Swipe-back is always disabled, back is ignored while a login is still needed, and any account
 * change reported by AccountManager finishes the screen.
 */
package com.elnoren.mobile.study.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackChecker;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.library.util.CollectionStringUtils;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.web.WebPageLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountListener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;

import java.net.URLEncoder;
import java.util.ArrayList;

public class LoginActivity extends BaseActivity {

    private TextView tvLeft;
    private TextView tvRight;
    private EditText accountInput;
    private ImageView clearAccountButton;
    private EditText passwordInput;
    private TextView forgetPasswordView;
    private Button loginButton;
    private TextView signUpView;
    private TextView loginByPhoneView;
    private TextView loginByCardView;
    private TextView privacyPolicyView;
    private TextView userAgreementView;
    private View loadingView;
    
    private CheckBox agreeCheckBox;

    /**
     * Shared by every clickable view on the screen and dispatched by view id. A tap that
     * CommonUtils.isFastClick() reports as a rapid repeat is dropped, so a double tap cannot start
     * two logins or open a page twice.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (CommonUtils.isFastClick()){
                return;
            }
            int viewId = view.getId();
            if (viewId == R.id.tv_left) {
                onBackPressed();
            } else if (viewId == R.id.tv_right) {
                openFeedback();
            } else if (viewId == R.id.iv_clear_account) {
                // Setting empty text fires accountTextWatcher, which hides the clear button again.
                accountInput.setText("");
                // Cursors start hidden in initViews, so they are turned back on here before the
                // field takes focus.
                setInputCursorVisible(true);
                accountInput.requestFocus();
                KeyboardUtils.hideSoftInput(accountInput);
            } else if (viewId == R.id.tv_forget_password) {
                openForgetPassword();
            } else if (viewId == R.id.btn_login) {
                login();
            } else if (viewId == R.id.tv_sign_up) {
                openSignUp();
            } else if (viewId == R.id.tv_login_by_phone) {
                openLoginByPhone();
            } else if (viewId == R.id.tv_login_by) {
                openLibraryCardLogin();
            } else if (viewId == R.id.tv_privacy_policy) {
                // Both agreement pages open in the in-app web page with a fixed title; the two
                // URLs differ only in their type query value.
                WebPageLauncher.open(LoginActivity.this, "隐私政策", "http://home.example/agree/agreement?appId=APP_ID&type=1");
            } else if (viewId == R.id.tv_user_agreement) {
                WebPageLauncher.open(LoginActivity.this, "用户协议", "http://home.example/agree/agreement?appId=APP_ID&type=2");
            }
        }
    };

    /**
     * Shows the clear button only while the account field holds text. It also runs for
     * programmatic setText calls, such as the prefill from a stored LoginRecord.
     */
    private TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing the first character gives length 1 and shows the button; deleting it
            // gives 0 and removes the button from the layout with GONE.
            if (s.length() > 0) {
                clearAccountButton.setVisibility(View.VISIBLE);
            } else {
                clearAccountButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Forwards to handleEditorAction so the password field's Done/Enter logic lives in one named
     * method.
     */
    private TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> handleEditorAction(v, actionId, event);

    /**
     * On the first press in either field, this makes the cursors visible, moves the caret to the
     * end of the text and focuses that field. It returns false, so the EditText still handles the
     * touch itself.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int id = v.getId();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (id == R.id.et_account) {
                    setInputCursorVisible(true);
                    accountInput.setSelection(accountInput.length());
                    accountInput.requestFocus();
                } else if (id == R.id.et_password) {
                    setInputCursorVisible(true);
                    passwordInput.setSelection(passwordInput.length());
                    passwordInput.requestFocus();
                }
            }
            return false;
        }
    };

    /**
     * Passed to every AccountManager.login call from this screen; the loading overlay is shown on
     * start and hidden on both failure and success.
     */
    private LoginCallback loginCallback = new LoginCallback() {

        @Override
        public void onLoginStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoginFailed(String message) {
            loadingView.setVisibility(View.GONE);
            MessageBox.show(LoginActivity.this, message);
        }

        @Override
        public void onLoginSuccess() {
            loadingView.setVisibility(View.GONE);
            // Closing on success returns the user to whatever screen opened the login.
            finish();
        }

        @Override
        public void onLoginAccount(String account) {
            // Only a non-empty account is saved, and initViews reads these records back to prefill
            // the account field.
            if (CollectionStringUtils.isNotEmpty(account)) {
                LoginRecord loginRecord = new LoginRecord();
                loginRecord.setAccount(account);
                LoginRecordStore.saveRecord(LoginActivity.this, loginRecord);
            }
        }

        @Override
        public void onTokenReceived(String type, String token) {
            // The token type is ignored; every received token is stored in AccountManager.
            AccountManager.getInstance().setToken(token);
        }
    };

    /**
     * Always reports true, so the swipe gesture never closes this screen, unlike
     * LoginByCodeActivity, which blocks it only while a login is needed.
     */
    private SwipeBackChecker swipeBackChecker = new SwipeBackChecker() {
        @Override
        public boolean isSwipeBackDisabled() {
            return true;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every widget by id.
        setContentView(R.layout.n_activity_login);
        SwipeBackHelper.get(this).setSwipeBackChecker(swipeBackChecker);
        registerAccountListener();
        initViews();
    }

    private void registerAccountListener() {
        // Any account change finishes this screen, whether or not the login was started here.
        AccountManager.getInstance().addAccountListener(this, new AccountListener() {
            @Override
            public void onAccountChanged() {
                finish();
            }
        });
    }

    private void initViews() {
        tvLeft = findViewById(R.id.tv_left);
        // The left button is hidden, so the only way back is the system back key, and
        // onBackPressed gates that.
        tvLeft.setVisibility(View.GONE);
        tvLeft.setOnClickListener(clickListener);
        tvRight = findViewById(R.id.tv_right);
        tvRight.setOnClickListener(clickListener);
        accountInput = findViewById(R.id.et_account);
        accountInput.addTextChangedListener(accountTextWatcher);
        clearAccountButton = findViewById(R.id.iv_clear_account);
        clearAccountButton.setOnClickListener(clickListener);
        passwordInput = findViewById(R.id.et_password);
        passwordInput.setOnEditorActionListener(editorActionListener);
        forgetPasswordView = findViewById(R.id.tv_forget_password);
        forgetPasswordView.setOnClickListener(clickListener);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);
        signUpView = findViewById(R.id.tv_sign_up);
        signUpView.setOnClickListener(clickListener);
        loginByPhoneView = findViewById(R.id.tv_login_by_phone);
        loginByPhoneView.setOnClickListener(clickListener);
        loginByCardView = findViewById(R.id.tv_login_by);
        loginByCardView.setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        
        agreeCheckBox = findViewById(R.id.cb_selected);
        privacyPolicyView = findViewById(R.id.tv_privacy_policy);
        privacyPolicyView.setOnClickListener(clickListener);
        userAgreementView = findViewById(R.id.tv_user_agreement);
        userAgreementView.setOnClickListener(clickListener);

        // Cursors stay hidden until touchListener or the clear button turns them on.
        setInputCursorVisible(false);
        accountInput.setOnTouchListener(touchListener);
        passwordInput.setOnTouchListener(touchListener);
        // Only the first loaded record is used. When no records exist the field stays empty and
        // the clear button stays hidden.
        ArrayList<LoginRecord> loginRecords = LoginRecordStore.loadRecords(this);
        if (CollectionStringUtils.hasItems(loginRecords)) {
            LoginRecord loginRecord = loginRecords.get(0);
            accountInput.setText(loginRecord.getAccount());
        }
        
        // Runs only when the checkbox changes, so the controls' initial enabled state and colors
        // come from the layout. The login-by-card view is enabled or disabled but keeps its color.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loginButton.setBackgroundColor(Color.parseColor("#0099FF"));
                    loginButton.setEnabled(true);
                    signUpView.setTextColor(Color.parseColor("#0099FF"));
                    signUpView.setEnabled(true);
                    loginByPhoneView.setTextColor(Color.parseColor("#0099FF"));
                    loginByPhoneView.setEnabled(true);
                    loginByCardView.setEnabled(true);
                } else {
                    loginButton.setBackgroundColor(Color.parseColor("#C9C9C9"));
                    loginButton.setEnabled(false);
                    signUpView.setTextColor(Color.parseColor("#C9C9C9"));
                    signUpView.setEnabled(false);
                    loginByPhoneView.setTextColor(Color.parseColor("#C9C9C9"));
                    loginByPhoneView.setEnabled(false);
                    loginByCardView.setEnabled(false);
                }
            }
        });
    }

    private void setInputCursorVisible(boolean visible) {
        accountInput.setCursorVisible(visible);
        passwordInput.setCursorVisible(visible);
    }

    /**
     * Done or the Enter key (IME_NULL) on the password field submits while the login button is
     * enabled. Other actions and other
     * fields fall through to default handling.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.et_password
                && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)) {
            // The action is consumed even when the button is disabled, so Enter never logs in
            // before the agreement is checked.
            if (loginButton.isEnabled()) {
                login();
            }
            return true;
        }
        return false;
    }

    private void openFeedback() {
        WebPageLauncher.open(this, getString(R.string.setting_feedback), FanyaApiUrls.getFeedbackUrl());
    }

    private void login() {
        // The account is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        boolean cancel = false;
        View viewFocus = null;

        // Only the first missing field is reported and focused: with both fields empty, the user
        // sees only the account prompt.
        if (CollectionStringUtils.isEmpty(account)) {
            MessageBox.show(this, R.string.string_account_enter_phone_number);
            viewFocus = accountInput;
            cancel = true;
        } else if (CollectionStringUtils.isEmpty(password)) {
            MessageBox.show(this, R.string.string_account_enter_password);
            viewFocus = passwordInput;
            cancel = true;
        }
        if (cancel) {
            if (viewFocus != null) {
                viewFocus.requestFocus();
            }
        } else {
            KeyboardUtils.hideSoftInput(getCurrentFocus());
            // The third argument is null here; LoginByCodeActivity passes its national code in the
            // matching position of loginByCode.
            AccountManager.getInstance().login(this, account, null, password, loginCallback);
        }
    }

    private void openSignUp() {
        WebPageLauncher.open(this, null, ApiUrls.getSignUpUrl());
    }

    private void openForgetPassword() {
        WebViewerParams params = new WebViewerParams();
        params.setToolbarType(2);
        // The trimmed account is URL-encoded so it stays a single query value; for example, "a b"
        // becomes "a+b". It is appended with "&", so the forget-password URL must already carry a
        // query string.
        String account = URLEncoder.encode(accountInput.getText().toString().trim());
        params.setUrl(FanyaApiUrls.getForgetPasswordUrl() + "&input=" + account);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openLoginByPhone() {
        startActivity(new Intent(this, LoginByCodeActivity.class));
    }

    private void openLibraryCardLogin() {
        WebPageLauncher.open(this, "借阅证号登录", FanyaApiUrls.getLibraryCardLoginUrl());
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while AccountManager still requires a login, which keeps the user on
        // this screen until they sign in.
        if (!AccountManager.getInstance().needsLogin()) {
            super.onBackPressed();
        }
    }

}
