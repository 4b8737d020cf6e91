/*
 * Shows a NoticeFolderBatchEditingFragment in fra_main and passes it the launching intent's
 * extras. Every finish reports RESULT_OK to the caller.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class NoticeFolderBatchEditingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        Fragment fragment = new NoticeFolderBatchEditingFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
    }

    @Override
    public void finish() {
        // Set on every finish, so the caller receives OK whether or not anything was edited.
        setResult(RESULT_OK);
        super.finish();
    }
}
