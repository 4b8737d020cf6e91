/*
 * Holds the book's files, each with its page count and page entries, together with its catalog.
 * Files are looked up by list position, which setPageCount takes as the file id.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The book's structure: its files with their pages, and the catalog.
 */
public class DanmakuFragment {
    private List<FileInfo> files = new ArrayList<>();
    private List<Catalog> catalogList = new ArrayList<>();

    public List<FileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<FileInfo> files) {
        this.files = files;
    }

    public List<Catalog> getCatalogList() {
        return catalogList;
    }

    public void setCatalogList(List<Catalog> catalogList) {
        this.catalogList = catalogList;
    }

    /**
     * Resets every file to uncounted, which leaves each with a single FILE entry.
     */
    public void clear() {
        for (FileInfo file : files) {
            file.setPageCount(0);
        }
    }

    public void setPageCount(int fileId, int pageCount) {
        // Ids outside the list are ignored rather than thrown.
        if (fileId >= 0 && fileId < files.size()) {
            files.get(fileId).setPageCount(pageCount);
        }
    }

    /**
     * Matches on index only; if no entry matches, the given catalog itself comes back.
     */
    public Catalog findCatalog(Catalog catalog) {
        for (Catalog c : catalogList) {
            if (c.index == catalog.index) {
                return c;
            }
        }
        return catalog;
    }
}
