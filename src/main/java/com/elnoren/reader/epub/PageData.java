/*
 * Holds two mark lists together as one value, bookmarks and page marks, stored as given with no
 * copy or null check and handed back through the two getters.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.List;

/**
 * The marks loaded for a book (or for its current page).
 */
public class PageData {
    private List<BookMarks> bookMarks;
    private List<PageMark> pageMarks;

    public PageData(List<BookMarks> bookMarks, List<PageMark> pageMarks) {
        this.bookMarks = bookMarks;
        this.pageMarks = pageMarks;
    }

    public List<BookMarks> getBookMarks() {
        return bookMarks;
    }

    public List<PageMark> getPageMarks() {
        return pageMarks;
    }
}
