package com.fanzhou.to;

import java.util.List;

/**
 * A list payload of a backend reply, with the counts of the whole.
 */
public class TList<T> {

    private int allCount;
    private int pageCount;
    private List<T> list;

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
