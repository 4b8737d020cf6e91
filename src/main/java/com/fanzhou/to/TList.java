package com.fanzhou.to;

import java.util.List;

/**
 * A list payload of a backend reply.
 */
public class TList<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
