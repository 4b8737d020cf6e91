/*
 * Gson target for list replies; parseList then converts each element to the wanted class.
 */
package com.fanzhou.loader;

import java.util.List;

/**
 * A list reply: {"result":1,"list":[...]}.
 */
public class ListData<T> {

    private int result;
    private List<T> list;

    public int getResult() {
        return result;
    }

    public List<T> getList() {
        return list;
    }
}
