/*
 * Mutable holder for a book's title, which BookViewModel sets when a book opens.
 */
package com.elnoren.reader.pdz.document;

/**
 * A book's title.
 */
public class BookMeta {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
