package com.elnoren.mobile.fanya;

/**
 * A page of a class's teaching plan (folders, files), as the plan replies give it.
 */
public class ClassTaskData {

    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
