/*
 * Hosts the mission list fragment with the library flag set, so it shows the signed-in user's own
 * missions.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * 个人任务库: the user's own missions.
 */
public class PersonalMissionLibrary extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_mission_library);
        // The intent's extras are reused, or a new bundle if there are none, so the flag can be
        // added.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        args.putBoolean("library", true);
        getSupportFragmentManager().beginTransaction().add(R.id.flMission, MissionListFragment.newInstance(args)).commitAllowingStateLoss();
    }
}
