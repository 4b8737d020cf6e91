/*
 * Search screen of type 40 whose results are shown in a ShareCommonLogFragment.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

public class ShareCommonLogSearchActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so both values are already in place when the base class's
        // creation runs.
        searchType = 40;
        setSearchEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new ShareCommonLogFragment();
    }
}
