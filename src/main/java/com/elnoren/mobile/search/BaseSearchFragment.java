package com.elnoren.mobile.search;

import android.support.v4.app.Fragment;

/**
 * The results part of a search screen.
 */
public abstract class BaseSearchFragment extends Fragment {

    /**
     * Shows the results for the keywords.
     */
    public abstract void search(String keywords);
}
