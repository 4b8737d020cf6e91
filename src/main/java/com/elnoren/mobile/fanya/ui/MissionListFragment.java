/*
 * Supplies the list address to the mission fragment. With the "library" flag set it asks for the
 * signed-in user's mission library by puid; otherwise it asks for the missions of the "course"
 * argument.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.group.ui.MissionFragment;
import com.elnoren.study.account.AccountManager;

/**
 * The missions of the "course" argument; with "library" true, the user's own mission library.
 */
public class MissionListFragment extends MissionFragment {

    public static MissionListFragment newInstance(Bundle args) {
        MissionListFragment fragment = new MissionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getListUrl(Bundle args) {
        Course course = args == null ? null : (Course) args.getParcelable("course");
        // The library flag wins even when a course is also present.
        if (args != null && args.getBoolean("library")) {
            return FanyaApiUrls.getMissionLibraryUrl(AccountManager.getInstance().getAccount().getPuid());
        }
        // With no arguments or no course there is no address.
        return course == null ? null : FanyaApiUrls.getCourseMissionListUrl(course.id);
    }
}
