/*
 * Hosts CloudChooseFolderFragment in the flContainer view, built from this activity's intent
 * extras, and lets the fragment handle back navigation before the activity does.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackChecker;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;

/**
 * Description:
 * 选择目录
 */
public class CloudChooseFolderActivity extends BaseActivity {
    private CloudChooseFolderFragment folderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        SwipeBackHelper.get(this).setSwipeBackChecker(swipeBackListener);
        folderFragment = (CloudChooseFolderFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        // The fragment is created only when none is restored in the container, which avoids adding
        // a second copy after recreation.
        if (folderFragment == null) {
            folderFragment = CloudChooseFolderFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer,folderFragment).commit();
        }
    }

    private SwipeBackChecker swipeBackListener = new SwipeBackChecker() {
        @Override
        public boolean isSwipeBackDisabled() {
            // Swipe-back is disabled while the fragment reports it can go back.
            return folderFragment.canGoBack();
        }
    };

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment does not consume the back press.
        if (folderFragment.onBackPressed())
            return;
        super.onBackPressed();
    }
}
