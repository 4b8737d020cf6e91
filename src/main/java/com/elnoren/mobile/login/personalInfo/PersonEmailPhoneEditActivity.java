/*
 * Lets the user replace the account's phone number or email address after confirming it with a
 * verification code. The mode and the account come from the intent's "args" bundle, and the mode
 * decides the title, the hints, the toasts and the request keys. Asking for a code goes through
 * AccountManager.sendVerificationCode, and on success CountdownHelper keeps the code button
 * disabled. Submitting sends the address and code through a DataLoader under REQUEST_SUBMIT. A
 * successful result either re-logs in and tells the caller to refresh from the network, or writes
 * the new value into the account and returns it. The country code starts at the default and is
 * replaced by the result of NationalCodeActivity; it is sent only for phone changes.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.login.CountdownHelper;
import com.elnoren.mobile.study.account.NationalCode;
import com.elnoren.mobile.study.account.NationalCodeActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountUpdateCallback;
import com.elnoren.study.account.SendCodeCallback;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改邮箱或手机号
 *
 */
public class PersonEmailPhoneEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for editType. buildParams sends every value other than TYPE_PHONE as an email, but
     * initViews sets up the screen only for these two values.
     */
    public final static int TYPE_EMAIL = 1;
    public final static int TYPE_PHONE = 2;

    /**
     * Loader ids used with LoaderManager; each one is destroyed before reuse so that initLoader
     * builds a fresh loader.
     */
    public static final int REQUEST_SEND_CODE = 0xcc03;
    public static final int REQUEST_SUBMIT = 0xcc04;
    /**
     * Request code for NationalCodeActivity, matched in onActivityResult together with RESULT_OK.
     */
    public static final int REQUEST_NATIONAL_CODE = 0x00bb01;

    private TextView titleView;
    private Button leftButton;
    private EditText phoneEmailInput;
    private EditText validCodeInput;
    private Button getCodeButton;
    private Button okButton;
    private View progressView;
    private ImageView clearButton;
    private TextView tv_national_code;

    private Activity activity;
    private Account account;
    private LoaderManager loaderManager;
    private CountdownHelper countdownHelper;

    /**
     * Stays TYPE_PHONE when the intent has no "args" bundle. A bundle without "editType" makes
     * getInt return 0, which matches neither type, so initViews sets no title or hint.
     */
    private int editType = TYPE_PHONE;
    /**
     * Countdown length in seconds; it is passed with a step of 1 to CountdownHelper.start, so a
     * tick comes each second.
     */
    private int countdownSeconds = 60;
    /**
     * 默认手机前缀码
     */
    private String countryCode = "86";
    /**
     * Passed to AccountManager.relogin when a successful update reports shift as true.
     */
    public static final String USER_LOGIN_URL = "https://sso.example/apis/login/userLogin4Uname.do";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_email_validate);
        activity = this;

        loaderManager = getLoaderManager();
        initViews();

        // Created after initViews because the listener's callbacks use getCodeButton, which
        // initViews looks up.
        countdownHelper = new CountdownHelper();
        countdownHelper.setCountdownListener(countdownListener);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        phoneEmailInput = (EditText) findViewById(R.id.etEmail_phone);
        validCodeInput = (EditText) findViewById(R.id.etValid_code);
        // Masks the verification code like a password.
        validCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        getCodeButton = (Button) findViewById(R.id.getValidCode);
        okButton = (Button) findViewById(R.id.btnOk);
        progressView = findViewById(R.id.pbWait);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        tv_national_code = (TextView) findViewById(R.id.tv_national_code);

        // Without "args", account stays null, yet the non-shift success path writes to it.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle != null) {
            editType = bundle.getInt("editType");
            account = bundle.getParcelable("userInfo");
        }
        if (editType == TYPE_PHONE) {
            titleView.setText(R.string.title_vali_phone);
            phoneEmailInput.setHint(R.string.input_new_phone);
            tv_national_code.setVisibility(View.VISIBLE);
            tv_national_code.setOnClickListener(this);
        } else if (editType == TYPE_EMAIL) {
            titleView.setText(R.string.title_vali_email);
            phoneEmailInput.setHint(R.string.input_new_email);
            tv_national_code.setVisibility(View.GONE);
        }

        // Hides the clear icon for an empty field at start; the watcher bound below keeps it in
        // step after each edit.
        String phoneOrEmail = phoneEmailInput.getText().toString();
        if (StringUtils3.isEmpty(phoneOrEmail)) {
            clearButton.setVisibility(View.GONE);
        }
        bindClearButton(phoneEmailInput, clearButton);

        leftButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * 绑定清除按钮
     *
     * @param clearView
     */
    private void bindClearButton(final EditText inputView, final ImageView clearView) {
        // Only afterTextChanged acts, showing the clear icon while the field holds any text and
        // hiding it when empty.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils3.isEmpty(s.toString())) {
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity. tv_national_code gets this listener only in phone mode,
        // so its branch is reached only there.
        if (view == leftButton) {
            onBackPressed();
        } else if (view == getCodeButton) {
            requestValidCode();
        } else if (view == okButton) {
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
            submit();
        } else if (view == clearButton) {
            phoneEmailInput.setText("");
        } else if (view == tv_national_code) {
            NationalCodeActivity.start(this, REQUEST_NATIONAL_CODE);
        }
    }

    /**
     * Returns the field text as typed, untrimmed, or null when it is blank (empty or whitespace
     * only), after showing a toast that fits the mode. For example, "  " gives null and the "input
     * phone" toast in phone mode.
     */
    protected String getInputText() {
        String inputTxt = phoneEmailInput.getText().toString();
        if (StringUtils3.isBlank(inputTxt)) {
            if (editType == TYPE_PHONE) {
                ToastUtil.showToast(activity, R.string.input_phone);
            } else {
                ToastUtil.showToast(activity, R.string.input_email);
            }
            return null;
        }
        return inputTxt;
    }


    /**
     * Does nothing when getInputText returns null. onStart disables the button so it can't be
     * tapped while the request runs. On success the countdown keeps it disabled until it finishes,
     * and on failure it is enabled again. countryCode is sent even in email mode.
     */
    private void requestValidCode() {
        final String inputTxt = getInputText();
        if (inputTxt == null) {
            return;
        }
        AccountManager.getInstance().sendVerificationCode(this, inputTxt, countryCode, new SendCodeCallback() {
            @Override
            public void onStart() {
                setCodeButtonEnabled(false);
            }

            @Override
            public void onSuccess(String msg) {
                countdownHelper.start(countdownSeconds, 1);
                ToastUtil.showToast(activity, msg);
            }

            @Override
            public void onFailure(String msg) {
                setCodeButtonEnabled(true);
                ToastUtil.showToast(activity, msg);
            }
        });
    }

    /**
     * Returns null when either field is missing, otherwise the request pairs. In phone mode with
     * the default country code, an input of "5550100" and a code of "1234" give phone=5550100,
     * countrycode=86, rcode=1234. Email mode gives email and rcode only.
     */
    private List<NameValuePair> buildParams() {
        String inputTxt = getInputText();
        String code = validCodeInput.getText().toString();

        // A null from getInputText counts as empty here, so its own toast is the only one shown
        // for a blank address.
        if (StringUtils3.isEmpty(inputTxt)) {
            return null;
        }
        // The code is checked with isEmpty, not isBlank, so a code made only of spaces passes.
        if (StringUtils3.isEmpty(code)) {
            ToastUtil.showToast(this, R.string.input_validcode);
            return null;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (editType == TYPE_PHONE) {
            params.add(new BasicNameValuePair("phone", inputTxt));
            params.add(new BasicNameValuePair("countrycode", countryCode));
        } else {
            params.add(new BasicNameValuePair("email", inputTxt));
        }
        params.add(new BasicNameValuePair("rcode", code));

        return params;
    }

    private void submit() {
        // LoaderManager.initLoader reuses any existing loader with the same id and keeps its old
        // arguments. Destroying it first makes each submit build a new loader from the new bundle.
        loaderManager.destroyLoader(REQUEST_SUBMIT);

        List<NameValuePair> params = buildParams();
        if (params == null) {
            return;
        }

        // The OK button stays unclickable until onSaveResult enables it again, whatever the
        // outcome.
        okButton.setClickable(false);
        TextView msgView = (TextView) progressView.findViewById(R.id.tvLoading);
        msgView.setText("正在修改信息，请稍候…");
        progressView.setVisibility(View.VISIBLE);

        // The URL carries the parameters; the bundle passes it under "apiUrl" to the DataLoader
        // built in SubmitLoaderCallbacks.onCreateLoader.
        String apiUrl = ApiUrls.getUpdateAccountUrl(params);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        loaderManager.initLoader(REQUEST_SUBMIT, bundle, new SubmitLoaderCallbacks());
    }

    /**
     * Reads the boolean "shift" from the raw JSON response. It gives false for empty input, for
     * text that fails to parse, and when the key is absent. For example, {"shift":true} gives true
     * and {"status":1} gives false.
     */
    private boolean parseShift(String raw) {
        if (StringUtils3.isEmpty(raw)) {
            return false;
        }

        boolean shift = false;
        try {
            JSONObject json = new JSONObject(raw);
            shift = json.optBoolean("shift");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shift;
    }

    /**
     * Drives the code button during the countdown: it is disabled at the start, each tick shows
     * the seconds left, and at the end it is enabled again with a retry label.
     */
    private CountdownHelper.CountdownListener countdownListener = new CountdownHelper.CountdownListener() {
        @Override
        public void onStart() {
            setCodeButtonEnabled(false);
        }

        @Override
        public void onTick(int seconds) {
            getCodeButton.setText(seconds + "s后重新获取");
        }

        @Override
        public void onFinish() {
            setCodeButtonEnabled(true);
            getCodeButton.setText("重新获取");
        }
    };

    /**
     * Enabled state is shown only through clickability and text colour: blue when it can be
     * tapped, grey when it can't.
     */
    private void setCodeButtonEnabled(boolean enable) {
        if (enable) {
            getCodeButton.setClickable(true);
            getCodeButton.setTextColor(Color.parseColor("#0099ff"));
        } else {
            getCodeButton.setClickable(false);
            getCodeButton.setTextColor(Color.parseColor("#999999"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick changes anything; the picked code replaces countryCode and is
        // shown with a leading "+".
        if (requestCode == REQUEST_NATIONAL_CODE && resultCode == RESULT_OK) {
            NationalCode nationalCode = (NationalCode) data.getExtras().getParcelable("nationalCode");
            tv_national_code.setText("+" + nationalCode.getCode());
            countryCode = nationalCode.getCode();
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further ticks or finish callback touch the button after the
        // activity is destroyed.
        countdownHelper.cancel();
        super.onDestroy();
    }

    /**
     * Loader callbacks for REQUEST_SUBMIT. The completion listener runs
     * DataParser.parseResultStatus on the background thread, so the Result already carries its
     * status, message and raw data when onLoadFinished runs on the main thread.
     */
    private class SubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int loaderId, Result result) {
                    DataParser.parseResultStatus(activity, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onSaveResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void onSaveResult(Loader loader, Result result) {
            // Destroys the finished loader so that a later submit starts a new request rather than
            // getting this result again.
            loaderManager.destroyLoader(REQUEST_SUBMIT);
            progressView.setVisibility(View.GONE);

            String msg = "";
            if (result.getStatus() == 1) {
                // When shift is true, the account is re-logged in and, 100 ms later, the caller
                // gets refreshFromNet=true with no newUserInfo.
                if (parseShift(result.getRawData())) {
                    // shift 为 true 时重新登录，并通知上一页从网络刷新
                    AccountManager.getInstance().relogin(USER_LOGIN_URL);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("refreshFromNet", true);
                            intent.putExtra("args", bundle);
                            activity.setResult(RESULT_OK, intent);
                            activity.finish();
                        }
                    }, 100);
                } else {
                    // Reads the field again at result time. The update callback writes the value
                    // to the account passed in and to the stored user, and returns true. The
                    // caller then gets the updated account as newUserInfo with
                    // refreshFromNet=false.
                    final String inputTxt = phoneEmailInput.getText().toString();
                    AccountManager.getInstance().updateAccount(new AccountUpdateCallback() {
                        @Override
                        public boolean onUpdate(Account user) {
                            if (editType == TYPE_PHONE) {
                                account.setPhone(inputTxt);
                                user.setPhone(inputTxt);
                            } else {
                                account.setEmail(inputTxt);
                                user.setEmail(inputTxt);
                            }
                            return true;
                        }
                    });

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("newUserInfo", account);
                    bundle.putBoolean("refreshFromNet", false);
                    intent.putExtra("args", bundle);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
            } else {
                // Any status other than 1 shows the server message, or a generic failure text when
                // it is empty, and leaves the screen open for another try.
                msg = result.getMessage();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "修改失败";
                }
                ToastUtil.showToast(activity, msg);
            }
            // Runs for every outcome, including after finish has been called.
            okButton.setClickable(true);
        }

    }

    /**
     * Loader callbacks for REQUEST_SEND_CODE, built in the same way as SubmitLoaderCallbacks, with
     * the status parsed in the background.
     */
    private class CodeLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int loaderId, Result result) {
                    DataParser.parseResultStatus(activity, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onCodeResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * Status 1 starts the countdown and shows the server message, or a default when that is
         * blank. Any other status enables the code button again and shows the app's own error
         * string.
         */
        public void onCodeResult(Loader loader, Result result) {
            loaderManager.destroyLoader(REQUEST_SEND_CODE);

            String msg = "";
            if (result.getStatus() == 1) {
                countdownHelper.start(countdownSeconds, 1);
                msg = result.getMessage();
                if (StringUtils3.isBlank(msg)) {
                    msg = "验证码已发送";
                }
            } else {
                setCodeButtonEnabled(true);
                if (StringUtils3.isBlank(msg)) {
                    msg = activity.getString(R.string.get_random_password_error);
                }
            }

            ToastUtil.showToast(activity, msg);
        }
    }
}
