package com.elnoren.mobile.note;

import java.util.List;

/**
 * A list in a backend reply's data.
 */
public class TListData<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
