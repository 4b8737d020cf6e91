package com.elnoren.mobile.app;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * Shows the fragment (a list fragment or a plain one) named by the "fragment" extra, the extras as its arguments.
 */
public class FragmentContainerActivity extends BaseSearchActivity {

    @Override
    protected Fragment createFragment() {
        return Fragment.instantiate(this, getIntent().getStringExtra("fragment"));
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return (BaseSearchFragment) createFragment();
    }
}
