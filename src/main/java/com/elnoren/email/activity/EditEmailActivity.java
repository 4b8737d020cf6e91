package com.elnoren.email.activity;

import android.widget.TextView;

import com.elnoren.email.R;

/**
 * 写信: shows the folder it was opened for (extra "emailType").
 */
public class EditEmailActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_simple;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_edit_email_title));
        ((TextView) findViewById(R.id.tv_email_folder)).setText(getIntent().getStringExtra("emailType"));
    }
}
