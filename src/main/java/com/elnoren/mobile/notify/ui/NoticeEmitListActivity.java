/*
 * Places a NoticeEmitFragment in the fra_main container and passes it the launching intent's
 * extras as arguments. Unlike the draft and batch screens, it sets no result when finishing.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * 我发起的公告
 */
public class NoticeEmitListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        Fragment fragment = new NoticeEmitFragment();
        // The fragment receives the intent's extras unchanged; it gets null when the intent
        // carries none.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
    }

}
