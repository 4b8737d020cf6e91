package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * Searches the organization's contacts for persons to pick.
 * Always a picker: OK returns the checked persons.
 */
public class AllPersonSearchActivity extends BaseSearchActivity {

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
