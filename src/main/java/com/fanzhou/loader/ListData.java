package com.fanzhou.loader;

import java.util.List;

/**
 * A list reply: {"result":1,"list":[...]}.
 */
public class ListData {

    private int result;
    private List<Object> list;

    public int getResult() {
        return result;
    }

    public List<Object> getList() {
        return list;
    }
}
