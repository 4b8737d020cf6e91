package com.elnoren.study.contacts;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Receivers chosen for a notice: people, chat groups, classes, groups and departments, and the
 * chosen items in order.
 */
public class SelPersonInfo {

    public static class ArrayListObj extends ArrayList<Parcelable> {
    }

    public ArrayListObj list_person = new ArrayListObj();
    public ArrayListObj list_chat_group = new ArrayListObj();
    public ArrayListObj list_clazz = new ArrayListObj();
    public ArrayListObj list_group = new ArrayListObj();
    public ArrayListObj list_dept = new ArrayListObj();
    private SelDataInfo selDataInfo = new SelDataInfo();

    public SelDataInfo getSelDataInfo() {
        return selDataInfo;
    }
}
