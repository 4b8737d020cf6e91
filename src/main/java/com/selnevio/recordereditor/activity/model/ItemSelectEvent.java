package com.selnevio.recordereditor.activity.model;

/**
 * Posted on the event bus when a new drawing board saves a page: the page's picture path.
 */
public class ItemSelectEvent {
    private final String path;

    public ItemSelectEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
