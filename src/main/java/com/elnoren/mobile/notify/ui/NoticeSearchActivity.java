/*
 * Opens the notice search screen, hosting a NoticeListFragment under a notice search hint.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

public class NoticeSearchActivity extends BaseSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Search mode and type are set before super.onCreate, so they are in place when the base
        // setup runs. Search here is not instant.
        setInstantSearch(false);
        searchType = 9;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new NoticeListFragment();

    }

    @Override
    public String getSearchHint() {
        return getString(R.string.notice_search_bar_text);
    }

}
