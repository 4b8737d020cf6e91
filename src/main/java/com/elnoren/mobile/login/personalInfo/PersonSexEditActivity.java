/*
 * Lets the user pick male or female for the account and saves the choice to the server. The
 * account comes from the intent's "args" bundle, and its stored sex is reduced to 1 or 0 and shown
 * with a check mark. Tapping a row changes only the local selection. Done sends uid and sex
 * through a DataLoader under REQUEST_SAVE_SEX, unless the selection equals the stored value. On
 * success the account gets the new value and is returned to the caller as newUserInfo.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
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
 * 修改性别
 *
 */
public class PersonSexEditActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_SAVE_SEX = 0xcc02;

    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private View maleRow;
    private TextView maleCheck;
    private View femaleRow;
    private TextView femaleCheck;
    private View progressView;

    /**
     * The current selection. Only row taps change it after initViews, and submit compares it with
     * account.getSex().
     */
    private int sex;//1:男，0:女
    private Activity activity;
    private Account account;
    private LoaderManager loaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_sex_edit);
        activity = this;

        loaderManager = getLoaderManager();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setVisibility(View.VISIBLE);
        maleRow = findViewById(R.id.rlMale);
        maleCheck = (TextView) findViewById(R.id.tvMaleCheck);
        femaleRow = findViewById(R.id.rlFemale);
        femaleCheck = (TextView) findViewById(R.id.tvFemaleCheck);
        progressView = findViewById(R.id.pbWait);
        progressView.setClickable(true);

        titleView.setText("性别修改");

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle != null) {
            account = bundle.getParcelable("userInfo");
        }

        // With no account the selection stays 0. submit then closes the screen, because it
        // finishes whenever account is null.
        sex = 0;
        if (account != null) {
            sex = account.getSex();
        }

        // 只保留男和女两种性别，其他值均按男性处理
        if (sex != 1 && sex != 0) {
            sex = 1;
        }
        setSexChecked(sex);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        maleRow.setOnClickListener(this);
        femaleRow.setOnClickListener(this);
    }

    /**
     * Only 1 and 0 change the check marks; any other value leaves them as they were.
     */
    private void setSexChecked(int sex) {
        if (sex == 1) {
            maleCheck.setVisibility(View.VISIBLE);
            femaleCheck.setVisibility(View.GONE);
        } else if (sex == 0) {
            maleCheck.setVisibility(View.GONE);
            femaleCheck.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == leftButton) {
            finish();
        } else if (view == rightButton) {
            submit();
        } else if (view == maleRow) {
            sex = 1;
            setSexChecked(sex);
        } else if (view == femaleRow) {
            sex = 0;
            setSexChecked(sex);
        }
    }

    /**
     * Sends the selection as the decimal string "1" or "0" next to the account's uid.
     */
    private List<NameValuePair> buildParams() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        NameValuePair uidPair = new BasicNameValuePair("uid", account.getUid());
        NameValuePair sexPair = new BasicNameValuePair("sex", "" + sex);
        list.add(uidPair);
        list.add(sexPair);

        return list;
    }

    private void submit() {
        // Destroys any earlier save loader so that initLoader creates a new one with this
        // request's URL.
        loaderManager.destroyLoader(REQUEST_SAVE_SEX);

        // The comparison uses the stored value, not the normalized one. A stored sex of 2 is shown
        // as male, so pressing Done without a change sends 1, because 1 differs from 2.
        if (account == null || sex == account.getSex()) {
            finish();
            return;
        }

        List<NameValuePair> params = buildParams();
        if (params == null) {
            return;
        }

        rightButton.setClickable(false);
        // The progress view is clickable, so it takes touches while the save runs. The Done button
        // is also made unclickable until onSaveResult runs.
        progressView.setVisibility(View.VISIBLE);

        String apiUrl = ApiUrls.getUpdateUserInfoUrl(params);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        loaderManager.initLoader(REQUEST_SAVE_SEX, bundle, new SaveLoaderCallbacks());
    }

    /**
     * The completion listener parses the status in the background before the Result reaches
     * onSaveResult on the main thread.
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
         * Status 1 shows the server message, or a default success text, then writes the selection
         * into the account and returns it as newUserInfo. The account is changed only on this
         * path, so a failed save leaves it as it was. Any other status shows a failure message,
         * and Done becomes clickable again in both cases.
         */
        public void onSaveResult(Loader loader, Result result) {
            loaderManager.destroyLoader(REQUEST_SAVE_SEX);
            progressView.setVisibility(View.GONE);

            String msg = "";
            if (result.getStatus() == 1) {
                msg = result.getMessage();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "修改成功";
                }
                ToastUtil.showToast(activity, msg);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                account.setSex(sex);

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
