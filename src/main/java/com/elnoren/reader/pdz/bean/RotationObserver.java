/*
 * Immutable record of one catalog entry: its title, nesting level, page type and page number.
 * BookCatalogViewModel builds these from a PDF outline, with page numbers counted from 1.
 */
package com.elnoren.reader.pdz.bean;

/**
 * One catalog entry: its title and the page it leads to.
 */
public class RotationObserver {
    private final String title;
    private final int level;
    private final int pageType;
    private final int pageNo;

    public RotationObserver(String title, int level, int pageType, int pageNo) {
        this.title = title;
        this.level = level;
        this.pageType = pageType;
        this.pageNo = pageNo;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public int getPageType() {
        return pageType;
    }

    public int getPageNo() {
        return pageNo;
    }
}
