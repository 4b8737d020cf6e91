/*
 * Wraps either the flag switch or one weight item as a single list row. itemType tells which of
 * the two fields a row uses; the other field stays null unless it is set.
 */
package com.elnoren.mobile.fanya.model;

/**
 * A row of the weight list: 1 the flag switch, 2 a weight item.
 */
public class CourseWeightItem {

    private int itemType;
    private FlagConfig flagConfig;
    private WeightItem weightItem;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public FlagConfig getFlagConfig() {
        return flagConfig;
    }

    public void setFlagConfig(FlagConfig flagConfig) {
        this.flagConfig = flagConfig;
    }

    public WeightItem getWeightItem() {
        return weightItem;
    }

    public void setWeightItem(WeightItem weightItem) {
        this.weightItem = weightItem;
    }
}
