/*
 * Searches with fixed type 33 and shows results in an UnreadRemindFragment.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * 查找群成员Activity
 */
public class GroupMsgUnReadersRemindSearchActivity extends BaseSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchEnabled(true);
        // Assigned before super.onCreate runs, like the read/unread search screen.
        searchType = 33;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new UnreadRemindFragment();
    }
}
