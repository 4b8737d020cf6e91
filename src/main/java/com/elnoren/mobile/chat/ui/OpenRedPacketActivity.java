/*
 * Hosts a RedPacketFragment in a single container with swipe-back turned off, passing the
 * launching intent's extras as its arguments. Back presses go to the fragment first when it can go
 * back, and finishing plays no transition animation.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BackHandleFragment;

public class OpenRedPacketActivity extends BaseActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of being added a second time.
        fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            fragment = new RedPacketFragment();
            Bundle bundle = getIntent().getExtras();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back only if it is a BackHandleFragment and reports that it can go
        // back; otherwise the activity closes as usual.
        if (fragment instanceof BackHandleFragment) {
            if (((BackHandleFragment) fragment).canGoBack()) {
                ((BackHandleFragment) fragment).onBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
