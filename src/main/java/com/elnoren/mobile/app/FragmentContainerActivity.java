package com.elnoren.mobile.app;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * Shows the list fragment named by the "fragment" extra, the extras as its arguments.
 */
public class FragmentContainerActivity extends BaseSearchActivity {

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return (BaseSearchFragment) Fragment.instantiate(this, getIntent().getStringExtra("fragment"));
    }
}
