package com.elnoren.fanya.common.model;

/**
 * A task of a class for a student, in its group.
 */
public class StudentMission {

    private long id;
    private String name;
    private long groupId;

    public long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }
}
