package com.elnoren.mobile.search;

import android.support.v4.app.Fragment;

/**
 * A fragment that a search screen hosts: it lists what the keyword finds. It knows it is on a
 * search screen by the argument "searchMode".
 */
public class BaseSearchFragment extends Fragment {

    public void search(String keyword) {
    }

    protected boolean isSearchMode() {
        return getArguments() != null && getArguments().getBoolean("searchMode");
    }
}
