/*
 * Shows shared common logs in a single ShareCommonLogFragment, which receives the launch intent's
 * extras as its arguments.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class ShareCommonLogListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_commonlog_list);

        // The extras are handed over unchanged; if the intent carried none, the fragment gets null
        // arguments.
        Bundle args = getIntent().getExtras();
        ShareCommonLogFragment fragment = new ShareCommonLogFragment();
        fragment.setArguments(args);

        /*将fragment加载到activity*/
        getSupportFragmentManager().beginTransaction().add(R.id.fra_main, fragment)
                .commitAllowingStateLoss();
    }
}
