package com.elnoren.mobile.fanya.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A class's grade weights: the flag switch and the weighted items.
 */
public class CourseWeight {

    private FlagConfig flagConfig;
    private List<WeightItem> list = new ArrayList<>();

    public FlagConfig getFlagConfig() {
        return flagConfig;
    }

    public List<WeightItem> getList() {
        return list;
    }
}
