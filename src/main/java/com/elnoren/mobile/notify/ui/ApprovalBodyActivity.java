/*
 * Hosts an ApprovalBodyFragment built from the launching intent's extras. On back it returns the
 * fragment's result intent with RESULT_OK only when the fragment reports changes, then finishes.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.library.app.BaseActivity;

public class ApprovalBodyActivity extends BaseActivity {

    private ApprovalBodyFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle args = getIntent().getExtras();
        contentFragment = ApprovalBodyFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, contentFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // With no fragment or no changes, no result is set, so the caller gets the activity's
        // default cancelled result.
        if (null != contentFragment && contentFragment.hasChanges()) {
            setResult(RESULT_OK, contentFragment.getResultIntent());
        }
        finish();
    }
}
