package com.elnoren.fanya.aphone.ui.course;

import android.widget.CompoundButton;

/**
 * What the course management footer reports: its rows tapped and its switches changed.
 */
public interface CourseManageListener {

    void onClazzManageClick();

    void onTeamManageClick();

    void onCourseWeightClick();

    void onTaskPublishClick();

    void onCloneClick();

    void onDeleteClick();

    void onLogoSwitchChanged(CompoundButton buttonView, boolean isChecked);

    void onTaskSyncChanged(CompoundButton buttonView, boolean isChecked);

    void onSyncSwitchChanged(CompoundButton buttonView, boolean isChecked);
}
