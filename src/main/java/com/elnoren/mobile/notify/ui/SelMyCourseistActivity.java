/*
 * Hosts SelCourseistFragment and passes the launch extras on as its arguments.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class SelMyCourseistActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        Bundle args = this.getIntent().getExtras();
        FragmentManager fm = this.getSupportFragmentManager();
        // Added only on a fresh start, so recreation keeps the restored fragment instead of
        // stacking another.
        if (savedInstanceState == null) {
            SelCourseistFragment fragment = new SelCourseistFragment();
            fragment.setArguments(args);
            fm.beginTransaction()
                    .add(R.id.ll_parent, fragment)
                    .commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Hands the press straight to the base back handling, and no fragment is asked first.
        super.onBackPressed();
    }
}
