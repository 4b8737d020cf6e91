package com.elnoren.mobile.fanya;

import java.util.List;

/**
 * A page of a class's teaching plan (folders, files), as the plan replies give it.
 */
public class ClassTaskData {

    private int result;
    private String msg;
    private List<ClassPPT> list;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<ClassPPT> getList() {
        return list;
    }
}
