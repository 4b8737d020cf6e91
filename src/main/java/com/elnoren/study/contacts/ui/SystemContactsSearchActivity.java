/*
 * Search screen for system contacts that reuses SystemContactsFragment as its search fragment.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

public class SystemContactsSearchActivity extends BaseSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class's onCreate sees search enabled and this
        // search type.
        setSearchEnabled(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new SystemContactsFragment();
    }


}
