/*
 * Hosts a PraiseListFragment built from the intent's "args" bundle extra, placing it in
 * flContainer of the activity_topic_list layout with a single replace transaction on each
 * creation.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * 赞列表
 */
public class PariseListActivity extends BaseActivity {
    private PraiseListFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        fragment = PraiseListFragment.newInstance(getIntent().getBundleExtra("args"));
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer,fragment).commit();
    }
}
