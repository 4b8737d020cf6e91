package com.elnoren.email.activity;

import com.elnoren.email.R;

/**
 * 文件夹.
 */
public class CreateFolderActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_simple;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_create_folder_title));
    }
}
