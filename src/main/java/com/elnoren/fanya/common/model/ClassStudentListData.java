package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a class's students: the page, the page count and the cursor for the next page.
 */
public class ClassStudentListData<T> {

    private int page;
    private int pageCount;
    private String lastClazzPersonId;
    private List<T> list = new ArrayList<>();

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getLastClazzPersonId() {
        return lastClazzPersonId;
    }

    public List<T> getList() {
        return list;
    }
}
