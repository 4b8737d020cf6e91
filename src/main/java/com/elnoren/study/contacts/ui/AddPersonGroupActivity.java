package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * Picks persons from the user's person groups.
 * Always a picker: OK returns the checked persons.
 */
public class AddPersonGroupActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchEnabled(true);
        getIntent().putExtra("choiceModel", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new PersonGroupMemberSearchFragment();
    }
}
