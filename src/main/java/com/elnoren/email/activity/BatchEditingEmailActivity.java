package com.elnoren.email.activity;

import android.widget.TextView;

import com.elnoren.email.R;

/**
 * 批量编辑: shows the folder it was opened for (extra "fromEmailType").
 */
public class BatchEditingEmailActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_simple;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_batch_editing_email_title));
        ((TextView) findViewById(R.id.tv_email_folder)).setText(getIntent().getStringExtra("fromEmailType"));
    }
}
