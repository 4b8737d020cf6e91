package com.elnoren.reader.pdz.bean;

/**
 * A bookmark, or the saved reading place: book, page and day ("yyyy-MM-dd").
 */
public class BookMark {
    public String ssId;
    public int pageType;
    public int pageNo;
    public String date;

    public int getPageType() {
        return pageType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public boolean samePage(BookMark other) {
        return pageType == other.pageType && pageNo == other.pageNo
                && (ssId == null ? other.ssId == null : ssId.equals(other.ssId));
    }
}
