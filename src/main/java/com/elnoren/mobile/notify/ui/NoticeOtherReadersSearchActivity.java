/*
 * Search screen whose results come from a NoticeOtherReadersSearchFragment, with search history on
 * and search type 4.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

public class NoticeOtherReadersSearchActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These values are set after super.onCreate, unlike the other search screens here, which
        // assign theirs beforehand.
        setSearchHistoryEnabled(true);
        searchType = 4;
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new NoticeOtherReadersSearchFragment();
    }
}
