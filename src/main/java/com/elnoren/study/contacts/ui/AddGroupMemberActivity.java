package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * Picks persons from the organization's contacts.
 * Always a picker: OK returns the checked persons.
 */
public class AddGroupMemberActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchEnabled(true);
        getIntent().putExtra("choiceModel", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new DepartmentFragment();
    }
}
