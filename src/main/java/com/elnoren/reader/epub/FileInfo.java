/*
 * Keeps a file's page count and its list of page entries in step. setPageCount, including the call
 * from the constructor, rebuilds the list from scratch each time.
 */
package com.elnoren.reader.epub;

import java.util.ArrayList;
import java.util.List;

/**
 * One file of the book and its pages; a file not counted yet has one FILE entry.
 */
public class FileInfo {
    private final int fileId;
    private int pageCount;
    private final List<EpubPage> pages = new ArrayList<>();

    public FileInfo(int fileId, int pageCount) {
        this.fileId = fileId;
        setPageCount(pageCount);
    }

    public int getFileId() {
        return fileId;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Old entries, and the bitmaps they refer to, leave the list.
        pages.clear();
        // A count of 0 or below yields exactly one FILE entry numbered 0; a count of n yields PAGE
        // entries numbered 1 to n. Example: 3 gives pages 1, 2 and 3.
        if (pageCount <= 0) {
            pages.add(new EpubPage(EpubPage.PageType.FILE, this, 0));
        }
        for (int i = 1; i <= pageCount; i++) {
            pages.add(new EpubPage(EpubPage.PageType.PAGE, this, i));
        }
    }

    public List<EpubPage> getPages() {
        return pages;
    }
}
