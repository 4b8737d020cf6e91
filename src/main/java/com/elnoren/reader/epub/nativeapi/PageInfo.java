package com.elnoren.reader.epub.nativeapi;

/**
 * What a rendered page holds: where it starts, where its text ends and the text itself.
 */
public class PageInfo {
    public Bookmark bookmark;
    public int endOffset;
    public String text;
}
