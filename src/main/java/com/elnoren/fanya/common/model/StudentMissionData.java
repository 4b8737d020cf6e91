/*
 * Pairs a task group with the list of its tasks, each filled through its own setter.
 */
package com.elnoren.fanya.common.model;

import java.util.List;

/**
 * A task group with its tasks.
 */
public class StudentMissionData {

    private StudentMissionGroup group;
    private List<StudentMission> childList;

    public void setGroup(StudentMissionGroup group) {
        this.group = group;
    }

    public void setChildList(List<StudentMission> childList) {
        this.childList = childList;
    }
}
