/*
 * Search screen that passes the intent's classInfos list to a single SearchResultFragment and
 * forwards each entered keyword to it; search type 31 and disabled auto-search are set before the
 * base onCreate runs.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.SearchableActivity;
import com.fanzhou.util.ActivityUtils;

import java.util.ArrayList;

public class CourseClassWindowSearchActivity extends SearchableActivity {

    private SearchResultFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 31;
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected Fragment createFragment() {
        ArrayList classInfos = getIntent().getParcelableArrayListExtra("classInfos");
        Bundle args = new Bundle();
        args.putParcelableArrayList("classInfos", classInfos);
        // The fragment is created once, and later calls return the same instance.
        if (searchFragment == null) {
            searchFragment = (SearchResultFragment.newInstance(args));
        }
        return searchFragment;
    }

    @Override
    protected void onSearch(String keyword) {
        // A keyword is dropped unless the fragment is attached.
        if (searchFragment != null && searchFragment.isAdded()) {
            searchFragment.search(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden from the search field before leaving.
        ActivityUtils.hideSoftInput(this, searchEdit);
        super.onBackPressed();
    }
}
