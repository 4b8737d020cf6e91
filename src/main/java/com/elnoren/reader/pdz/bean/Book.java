/*
 * Holds where the open book is and who opened it, its metadata, and the reader's current page with
 * that page's list position.
 */
package com.elnoren.reader.pdz.bean;

import com.elnoren.reader.pdz.document.BookMeta;

import java.io.File;

/**
 * The open book: where it is, who opened it, and where the reader stands.
 */
public class Book {
    public String ssId;
    public String bookPath;
    public File folder;
    public String uniqueId;
    public String extraUserName;
    public int extraPageType;
    public int extraPageNo;
    public String extraCloudSvr;
    public int extraFromType;
    public String intentAction;
    private BookMeta metaData = new BookMeta();
    /**
     * Stays -1, with a null page, until setCurrent is called; setCurrent sets both together so
     * position and page stay in step.
     */
    private int currentPosition = -1;
    private BookPageInfo currentPage;
    /**
     * The range reads 1 to 0 until setPageRange gives real bounds.
     */
    private int startPage = 1;
    private int endPage;

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public BookMeta getMetaData() {
        return metaData;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public BookPageInfo getCurrentPage() {
        return currentPage;
    }

    public void setCurrent(int position, BookPageInfo page) {
        this.currentPosition = position;
        this.currentPage = page;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setPageRange(int startPage, int endPage) {
        this.startPage = startPage;
        this.endPage = endPage;
    }
}
