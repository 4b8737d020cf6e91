package com.elnoren.mobile.resource;

import java.util.List;

/**
 * The sort service's reply: the resources it placed.
 */
public class SortResult {

    private List<SortResource> successList;

    public List<SortResource> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<SortResource> successList) {
        this.successList = successList;
    }
}
