/*
 * Feeds a ViewPager from a fixed list of fragments: page n is the list's n-th fragment and the
 * page count is the list's size.
 */
package com.selnevio.recordereditor.activity.syncClass;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The sync class's pages, one fragment each, in list order.
 */
public class SyncPagerAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list is held by reference, so changes to it show on the next getItem or
     * getCount.
     */
    private List<Fragment> fragments;

    public SyncPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
