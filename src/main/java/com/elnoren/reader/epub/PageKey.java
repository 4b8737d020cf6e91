package com.elnoren.reader.epub;

/**
 * One page of one file, as a key for the render tasks.
 */
public class PageKey {
    private final int fileId;
    private final int pageNumber;

    public PageKey(int fileId, int pageNumber) {
        this.fileId = fileId;
        this.pageNumber = pageNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PageKey && ((PageKey) o).fileId == fileId && ((PageKey) o).pageNumber == pageNumber;
    }

    @Override
    public int hashCode() {
        return fileId * 31 + pageNumber;
    }
}
