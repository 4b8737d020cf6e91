/*
 * Hosts a NoticeBodyFragment created from the launching intent's extras. On back it passes the
 * fragment's result intent with RESULT_OK only when the fragment reports changes, then finishes.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class NoticeBodyActivity extends BaseActivity {

    private NoticeBodyFragment bodyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle args = getIntent().getExtras();
        bodyFragment = NoticeBodyFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, bodyFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // With no fragment or no changes, no result is set, so the caller receives the default
        // cancelled result.
        if (null != bodyFragment && bodyFragment.hasChanges()) {
            setResult(RESULT_OK, bodyFragment.getResultIntent());
        }
        finish();
    }
}
