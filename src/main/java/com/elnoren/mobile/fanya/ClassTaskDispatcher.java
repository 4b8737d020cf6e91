package com.elnoren.mobile.fanya;

/**
 * Holds the state of the class task in progress that other screens follow, such as the view mode
 * (1: the images viewed are shown on the classroom screen too).
 */
public class ClassTaskDispatcher {

    private static final ClassTaskDispatcher instance = new ClassTaskDispatcher();

    private int viewMode = 0;

    public static ClassTaskDispatcher getInstance() {
        return instance;
    }

    public int getViewMode() {
        return viewMode;
    }
}
