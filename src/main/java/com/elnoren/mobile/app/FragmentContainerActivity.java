package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Shows the fragment named by the "fragment" extra, with the screen's extras as its arguments.
 */
public class FragmentContainerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment"), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
        }
    }
}
