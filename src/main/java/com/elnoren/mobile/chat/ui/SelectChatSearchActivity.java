/*
 * Search screen that turns search on, sets searchType to 6 before calling the base onCreate, and
 * supplies a ChatSearch as its search fragment.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

public class SelectChatSearchActivity extends BaseSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchEnabled(true);
        searchType = 6;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        ChatSearch search = new ChatSearch();
        return search;
    }
}
