package com.elnoren.mobile.login.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * The profile of the user of "uid".
 */
public class LoginInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_args_text);
        ((android.widget.TextView) findViewById(R.id.tv_content)).setText(getString(R.string.login_info_uid, getIntent().getStringExtra("uid")));
    }
}
