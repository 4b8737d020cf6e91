package com.elnoren.reader.epub.nativeapi;

/**
 * A chapter entry: its index in the catalog, title, file and, once located, its bookmark.
 */
public class Catalog {
    public int index;
    public String title;
    public int fileId;
    public Bookmark bookmark;
}
