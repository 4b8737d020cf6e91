package com.elnoren.mobile.fanya.model;

/**
 * An entry of the course screen's header: its title and icon.
 */
public class HeaderItem {

    private final String title;
    private final int icon;

    public HeaderItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
