/*
 * Hosts MeetingManageFragment in fl_container and lets it handle back presses before the activity
 * does.
 */
package com.elnoren.mobile.meeting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class MeetingManageActivity extends BaseActivity {

    private MeetingManageFragment meetingFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // created and added only when none is found. This avoids stacking a second copy.
        meetingFragment = (MeetingManageFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (meetingFragment == null) {
            meetingFragment = new MeetingManageFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, meetingFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A true return means the fragment used the press. Otherwise normal back handling closes
        // the activity.
        if (meetingFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

}
