/*
 * Search screen whose results come from a NoticeDraftFragment, with search history turned off and
 * search type 9.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

public class NoticeDraftSearchActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are assigned before super.onCreate, so they are already in place while the
        // base class's onCreate runs.
        setSearchHistoryEnabled(false);
        searchType = 9;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new NoticeDraftFragment();
    }
}
