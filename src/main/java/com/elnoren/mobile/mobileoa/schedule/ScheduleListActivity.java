/*
 * Hosts ScheduleListFragment in the container and lets it handle back presses before the activity
 * does.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class ScheduleListActivity extends BaseActivity {

    private ScheduleListFragment listFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);

        listFragment = (ScheduleListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when none is found.
        if (listFragment == null) {
            listFragment = ScheduleListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, listFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment used up the press and the activity stays open.
        if (listFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
