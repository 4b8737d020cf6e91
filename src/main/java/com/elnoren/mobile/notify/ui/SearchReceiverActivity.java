/*
 * Opens an instant receiver search that hosts a SearchReceiverFragment under its own search hint.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

public class SearchReceiverActivity extends BaseSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base setup sees them. This screen uses the same type 4
        // as the unread-reader search.
        setInstantSearch(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new SearchReceiverFragment();
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.elnoren_finding);
    }

}
