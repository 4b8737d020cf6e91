package com.elnoren.fanya.common.model;

/**
 * A group of a class's tasks.
 */
public class StudentMissionGroup {

    private long id;
    private String name;

    public long getId() {
        return id;
    }
}
