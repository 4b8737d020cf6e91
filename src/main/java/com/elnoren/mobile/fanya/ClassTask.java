package com.elnoren.mobile.fanya;

/**
 * A task (active) of a class, as the task replies give it.
 */
public class ClassTask {

    private String aid;
    private String name;

    public String getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }
}
