/*
 * Plain holder of a task group's id and its display name.
 */
package com.elnoren.mobile.fanya;

/**
 * A group of class tasks.
 */
public class TaskGroup {

    private long id;
    private String name;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
