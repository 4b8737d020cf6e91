package com.android.common.widget;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * A screen whose layout holds a FragmentPagerHost (id pager_host).
 */
public class FragmentPagerActivity extends BaseActivity {

    public FragmentPagerHost getPagerHost() {
        FragmentPagerHost host = findViewById(R.id.pager_host);
        host.setup(getSupportFragmentManager());
        return host;
    }
}
