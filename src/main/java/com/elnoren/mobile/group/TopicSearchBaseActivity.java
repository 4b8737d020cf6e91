package com.elnoren.mobile.group;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.SearchableActivity;

/**
 * A group search screen: it opens empty, and each search of the subclass adds its result page.
 */
public abstract class TopicSearchBaseActivity extends SearchableActivity {

    @Override
    protected Fragment createFragment() {
        return new Fragment();
    }
}
