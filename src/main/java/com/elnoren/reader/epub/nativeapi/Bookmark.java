package com.elnoren.reader.epub.nativeapi;

/**
 * A position in the book: file, page number (1-based, 0 while unknown), content id and the
 * character offset inside the file.
 */
public class Bookmark {
    public int fileId;
    public int pageNumber;
    public int contentId;
    public int offset;

    public Bookmark() {
    }

    public Bookmark(int fileId, int pageNumber, int contentId, int offset) {
        this.fileId = fileId;
        this.pageNumber = pageNumber;
        this.contentId = contentId;
        this.offset = offset;
    }

    /** Whether both name the same place (file, content and offset). */
    public boolean location(Bookmark other) {
        return other != null && fileId == other.fileId && contentId == other.contentId && offset == other.offset;
    }
}
