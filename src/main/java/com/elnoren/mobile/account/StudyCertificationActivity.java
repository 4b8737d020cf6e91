/*
 * Extends the inherited certification flow by showing its own layout with a sign-in loading
 * message whenever showLoading is called, resetting the content view each time.
 */
package com.elnoren.mobile.account;

import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.SimpleCertificationActivity;

public class StudyCertificationActivity extends SimpleCertificationActivity {

    @Override
    public void showLoading() {
        setContentView(R.layout.activity_study_certification);
        TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.string_account_sign_in_loading);
    }

}
