/*
 * Hosts a NoticeListFolderFragment built from the intent's extras, with swipe-back turned off.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;

public class NoticeListFolderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        // On re-creation the fragment manager restores the existing fragment, so returning here
        // keeps a second copy from being added.
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras();
        NoticeListFolderFragment fragment = new NoticeListFolderFragment();
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the add go through even if state has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

}
