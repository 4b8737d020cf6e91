package com.selnevio.recordereditor.entity;

/**
 * A note offered as a resource: its title.
 */
public class NoteResource {
    private String title;

    public String getTitle() {
        return title;
    }
}
