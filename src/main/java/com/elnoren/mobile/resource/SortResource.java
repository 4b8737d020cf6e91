package com.elnoren.mobile.resource;

/**
 * A resource's new place in its folder, as the sort service returns it.
 */
public class SortResource {

    private String cataid;
    private String key;
    private int norder;

    public String getCataid() {
        return cataid;
    }

    public String getKey() {
        return key;
    }

    public int getNorder() {
        return norder;
    }
}
