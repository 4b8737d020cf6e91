/*
 * Gathers the open book's state in one mutable holder. It keeps the book and stored preference,
 * the settings in force plus a pending set (hasPendingSettings just tests it for null), flags for
 * opening, page counting and structure loading, and the last document event. It also keeps the
 * bookmarks whose page numbers were computed under the current layout: cacheBookmark adds to that
 * list, findBookmark looks entries up and resetPages empties it. findCatalog reads the loaded
 * structure to find the catalog entry for a page.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.db.Preference;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.router.reader.bean.CBook;

import java.util.ArrayList;
import java.util.List;

/**
 * What the reader knows about the open book: settings in force and pending, the structure, the
 * engine's last event, the saved position and the bookmarks whose page number is known.
 */
public class ReaderState {
    private CBook book;
    private Preference preference;
    private ReaderSettings settings;
    private ReaderSettings pendingSettings;
    private boolean documentOpened;
    private boolean allPagesCounted;
    private boolean structureLoaded;
    private boolean structureLoadPending;
    /**
     * Starts as the initial event rather than null, so getDocumentEvent can be read before the
     * engine reports anything.
     */
    private DocumentEvent documentEvent = DocumentEvent.createInitial();
    private DanmakuFragment structure;
    private Bookmark recordBookmark;
    private final List<Bookmark> bookmarks = new ArrayList<>();

    public CBook getBook() { return book; }
    public void setBook(CBook book) { this.book = book; }
    public Preference getPreference() { return preference; }
    public void setPreference(Preference preference) { this.preference = preference; }
    public ReaderSettings getSettings() { return settings; }
    public void setSettings(ReaderSettings settings) { this.settings = settings; }
    public ReaderSettings getPendingSettings() { return pendingSettings; }
    public void setPendingSettings(ReaderSettings pendingSettings) { this.pendingSettings = pendingSettings; }
    public boolean hasPendingSettings() { return pendingSettings != null; }
    public boolean isDocumentOpened() { return documentOpened; }
    public void setDocumentOpened(boolean documentOpened) { this.documentOpened = documentOpened; }
    public boolean isAllPagesCounted() { return allPagesCounted; }
    public void setAllPagesCounted(boolean allPagesCounted) { this.allPagesCounted = allPagesCounted; }
    public boolean isStructureLoaded() { return structureLoaded; }
    public void setStructureLoaded(boolean structureLoaded) { this.structureLoaded = structureLoaded; }
    public boolean isStructureLoadPending() { return structureLoadPending; }
    public void setStructureLoadPending(boolean structureLoadPending) { this.structureLoadPending = structureLoadPending; }
    public DocumentEvent getDocumentEvent() { return documentEvent; }
    public void setDocumentEvent(DocumentEvent documentEvent) { this.documentEvent = documentEvent; }
    public DanmakuFragment getStructure() { return structure; }
    public void setStructure(DanmakuFragment structure) { this.structure = structure; }
    public Bookmark getRecordBookmark() { return recordBookmark; }
    public void setRecordBookmark(Bookmark recordBookmark) { this.recordBookmark = recordBookmark; }

    /** The cached bookmark at the same place, with its page number under the current layout. */
    public Bookmark findBookmark(Bookmark bookmark) {
        // cacheBookmark removes an existing match before adding, so caching the same place again
        // does not grow this list.
        for (Bookmark b : bookmarks) {
            if (b.location(bookmark)) {
                return b;
            }
        }
        return null;
    }

    public int getPageNumber(Bookmark bookmark) {
        // Reads the number from the bookmark passed in, not from the cache; pass the result of
        // findBookmark to get the number under the current layout.
        return bookmark.pageNumber;
    }

    public void cacheBookmark(Bookmark bookmark) {
        Bookmark old = findBookmark(bookmark);
        if (old != null) {
            bookmarks.remove(old);
        }
        // Stores a new Bookmark built from the four fields instead of the caller's object, so
        // reassigning fields on that object later does not reach the cache.
        bookmarks.add(new Bookmark(bookmark.fileId, bookmark.pageNumber, bookmark.contentId, bookmark.offset));
    }

    /** Page numbers belong to one layout; a relayout forgets them. */
    public void resetPages() {
        bookmarks.clear();
    }

    /** The last chapter that starts at or before the page. */
    public Catalog findCatalog(EpubPage page) {
        // found is overwritten on each hit, so the result is the last catalog in list order whose
        // file id is at or before the page's. With entries for files 1, 3 and 5 and a page in file
        // 4, it returns the file-3 entry. It is null when no structure is loaded or every entry
        // starts after the page.
        Catalog found = null;
        if (structure != null) {
            for (Catalog c : structure.getCatalogList()) {
                if (c.fileId <= page.getFile().getFileId()) {
                    found = c;
                }
            }
        }
        return found;
    }
}
