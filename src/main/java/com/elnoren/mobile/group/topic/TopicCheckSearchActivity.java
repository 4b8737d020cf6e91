/*
 * Search screen that embeds one TopicCheckListFragment built from the intent's extras and forwards
 * each change of the search text to its search method. Swipe-back is disabled, and back presses go
 * to the fragment first.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.app.SearchableActivity;

public class TopicCheckSearchActivity extends SearchableActivity {

    private TopicCheckListFragment searchFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        searchMode = 3;
        super.onCreate(savedInstanceState);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
    }

    @Override
    protected Fragment createFragment() {
        // Cached so that every call returns the same instance that onSearchTextChanged and
        // onBackPressed use.
        if (searchFragment == null) {
            searchFragment = TopicCheckListFragment.newInstance(getIntent().getExtras());
        }
        return searchFragment;
    }

    @Override
    protected void onSearchTextChanged(String text) {
        if (searchFragment != null) {
            searchFragment.search(text);
        }
    }

    @Override
    public void onBackPressed() {
        if (searchFragment != null && searchFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
