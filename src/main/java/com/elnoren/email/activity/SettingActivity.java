package com.elnoren.email.activity;

import com.elnoren.email.R;

/**
 * 设置.
 */
public class SettingActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_simple;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_setting_title));
    }
}
