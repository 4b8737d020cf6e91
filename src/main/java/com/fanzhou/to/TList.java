package com.fanzhou.to;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list with the counts of the whole.
 */
public class TList<T> {

    private int allCount;
    private int pageCount;
    private List<T> list = new ArrayList<T>();

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
