package com.elnoren.email.activity;

import android.widget.TextView;

import com.elnoren.email.R;

/**
 * 搜索邮件: shows the folder it was opened for (extra "emailType").
 */
public class SearchActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_simple;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_search_title));
        ((TextView) findViewById(R.id.tv_email_folder)).setText(getIntent().getStringExtra("emailType"));
    }
}
