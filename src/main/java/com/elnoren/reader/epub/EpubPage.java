package com.elnoren.reader.epub;

import android.graphics.Bitmap;

import com.elnoren.reader.epub.nativeapi.PageInfo;

/**
 * One entry of the page list: a page of a file (PAGE), or the whole file while its pages are not
 * counted yet (FILE).
 */
public class EpubPage {
    public enum PageType {FILE, PAGE}

    private final PageType type;
    private final FileInfo file;
    private final int pageNumber;
    private Bitmap bitmap;
    private PageInfo pageInfo;
    private int loadState;

    public EpubPage(PageType type, FileInfo file, int pageNumber) {
        this.type = type;
        this.file = file;
        this.pageNumber = pageNumber;
    }

    public PageType getType() {
        return type;
    }

    public FileInfo getFile() {
        return file;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /** -1 once a render failed. */
    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }
}
