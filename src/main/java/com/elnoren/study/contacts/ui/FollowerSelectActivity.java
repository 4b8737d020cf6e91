package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * Picks persons from a follow list ("isfollower" as in FollowersActivity).
 * Always a picker: OK returns the checked persons.
 */
public class FollowerSelectActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchEnabled(false);
        getIntent().putExtra("choiceModel", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new FollowersActivity();
    }
}
