package com.elnoren.reader.pdz.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's catalog, its entries in order.
 */
public class Catalog {
    private final List<RotationObserver> items = new ArrayList<>();

    public List<RotationObserver> getItems() {
        return items;
    }
}
