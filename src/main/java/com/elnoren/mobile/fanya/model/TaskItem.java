package com.elnoren.mobile.fanya.model;

/**
 * A row of the task picker: a section label or a task with its icon.
 */
public class TaskItem {

    public enum ItemType {
        ITEM_LABEL_1, ITEM_LABEL_2, ITEM_TASK
    }

    private String title;
    private int itemType;
    private int icon;

    public TaskItem(String title, int itemType, int icon) {
        this.title = title;
        this.itemType = itemType;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getItemType() {
        return itemType;
    }
}
