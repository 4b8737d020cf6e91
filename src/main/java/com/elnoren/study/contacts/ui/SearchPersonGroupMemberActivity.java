/*
 * Search screen for members of a person group, using PersonGroupMemberSearchFragment as its search
 * fragment.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

public class SearchPersonGroupMemberActivity extends BaseSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the values are in place when the base class's onCreate
        // runs.
        setSearchEnabled(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new PersonGroupMemberSearchFragment();
    }


}
