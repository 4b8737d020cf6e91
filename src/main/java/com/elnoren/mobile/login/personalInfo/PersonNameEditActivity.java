/*
 * Edits the account's display name and saves it to the server. The account comes from the intent's
 * "args" bundle, and its name is shown cut to MAX_NAME_LENGTH with the cursor at the end. Saving a
 * name that equals the stored one closes the screen without a request. Otherwise uid and name are
 * encoded into the update URL and loaded by a DataLoader under REQUEST_SAVE_NAME. On success the
 * name is written into the account and returned to the caller as newUserInfo.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.library.input.KeyboardUtils;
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

/**
 * 修改姓名
 *
 */
public class PersonNameEditActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_SAVE_NAME = 0xcc01;
    /**
     * Limit shared by the LengthFilter on typed input and the cut of the initial name.
     */
    private static final int MAX_NAME_LENGTH = 14;

    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private EditText nameInput;
    private ImageView clearButton;
    private View progressView;

    private Activity activity;
    private Account account;
    private LoaderManager loaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_name_edit);
        activity = this;

        loaderManager = getLoaderManager();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setText(R.string.commen_Save);
        rightButton.setVisibility(View.VISIBLE);
        nameInput = (EditText) findViewById(R.id.editName);
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        progressView = findViewById(R.id.pbWait);
        // As a clickable view, the progress overlay takes touches while it is shown, so the views
        // under it don't receive them.
        progressView.setClickable(true);

        titleView.setText("姓名修改");

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle != null) {
            account = bundle.getParcelable("userInfo");
        }
        // A null account or null name gives an empty field. A 20-character name is shown as its
        // first 14 characters.
        String nameTxt = "";
        if (account != null && account.getName() != null) {
            nameTxt = account.getName();
        }
        if (!StringUtils3.isEmpty(nameTxt) && nameTxt.length() > MAX_NAME_LENGTH) {
            nameTxt = nameTxt.substring(0, MAX_NAME_LENGTH);
        }
        nameInput.setText(nameTxt);
        nameInput.setSelection(nameTxt.length());

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == leftButton) {
            finish();
        } else if (view == rightButton) {
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
            submit();
        } else if (view == clearButton) {
            nameInput.setText("");
        }
    }

    /**
     * Builds uid and name pairs; account must be non-null because getUid is called on it.
     */
    private List<NameValuePair> buildParams(String name) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        NameValuePair uidPair = new BasicNameValuePair("uid", account.getUid());
        NameValuePair namePair = new BasicNameValuePair("name", name);
        list.add(uidPair);
        list.add(namePair);

        return list;
    }

    /**
     * Destroys any earlier save loader so that initLoader builds a new one from this request's URL
     * instead of reusing the old one.
     */
    private void submit() {
        loaderManager.destroyLoader(REQUEST_SAVE_NAME);

        String name = nameInput.getText().toString();
        // An unchanged name closes the screen with no request and no result set. A name that was
        // cut to 14 characters no longer equals the stored one, so saving it unchanged sends the
        // shortened name.
        if (StringUtils3.isEqual(name, account.getName())) {
            finish();
            return;
        }

        List<NameValuePair> params = buildParams(name);
        if (params == null) {
            return;
        }

        rightButton.setClickable(false);
        TextView msgView = (TextView) progressView.findViewById(R.id.tvLoading);
        msgView.setText("正在修改信息，请稍候…");
        progressView.setVisibility(View.VISIBLE);

        String apiUrl = ApiUrls.getUpdateUserInfoUrl(params);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        loaderManager.initLoader(REQUEST_SAVE_NAME, bundle, new SaveLoaderCallbacks());
    }

    @Override
    public void finish() {
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        super.finish();
    }

    /**
     * The completion listener parses the result status on the background thread before
     * onLoadFinished hands the Result to onSaveResult.
     */
    private class SaveLoaderCallbacks implements LoaderManager.LoaderCallbacks {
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

        /**
         * Status 1 copies the field text into the account and returns it as newUserInfo. Any other
         * status shows the server message, or a generic failure text, and keeps the screen open.
         * The Save button is made clickable again in both cases.
         */
        public void onSaveResult(Loader loader, Result result) {
            loaderManager.destroyLoader(REQUEST_SAVE_NAME);
            progressView.setVisibility(View.GONE);

            String msg = "";
            if (result.getStatus() == 1) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                String name = nameInput.getText().toString();
                account.setName(name);

                bundle.putParcelable("newUserInfo", account);
                intent.putExtra("args", bundle);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            } else {
                msg = result.getMessage();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "修改失败";
                }
                ToastUtil.showToast(activity, msg);
            }
            rightButton.setClickable(true);
        }

    }
}
