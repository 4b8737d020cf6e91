/*
 * Resource search screen: it sets searchType before the base onCreate, lazily creates one
 * SearchFragment with from set to 1, and forwards each keyword to it.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.SearchableActivity;

public class ResourceSearchActivity extends SearchableActivity {


    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 14;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        // Cached, so every call returns the fragment that onSearch uses; keywords that arrive
        // before it exists are ignored.
        if (searchFragment == null) {
            Bundle args = new Bundle();
            args.putInt("from", 1);
            searchFragment = SearchFragment.newInstance(args);
        }
        return searchFragment;
    }

    @Override
    protected void onSearch(String keyword) {
        if (searchFragment != null) {
            searchFragment.search(keyword);
        }
    }

}
