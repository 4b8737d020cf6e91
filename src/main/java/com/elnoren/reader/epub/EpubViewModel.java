/*
 * Runs the reader's work on the EpubDocument engine and the EpubDbHelper store, and returns each
 * result in a Resource inside live data that already holds it. initDocument must open the book
 * before openDocument lays it out. Later loads (page renders, page counts, bookmark page numbers,
 * the full structure) add a key to the shared tasks set and return null if that key is already
 * open. The activity reports each finished task through the matching onXTaskFinished method, and
 * when the set empties, onTasksFinished runs. The current bookmark drives the reading record and
 * the current page's marks.
 */
package com.elnoren.reader.epub;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.reader.CReader;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.db.EpubDbHelper;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The reader's work on the engine and the local data. Each task (page render, file count,
 * structure, bookmark page number) stays open until the activity reports it finished; once none
 * is open the callback hears of it.
 */
public class EpubViewModel extends AndroidViewModel {

    public interface ViewModelCallback {
        void onTasksFinished();
    }

    /**
     * Shared with the views through getState; this class reads the book and settings from it and
     * writes the record bookmark and preference.
     */
    private final ReaderState state = new ReaderState();
    private final MediatorLiveData<Resource<PageData>> bookMarksData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<PageData>> pageMarksData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<PageData>> currentPageMarksData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<PageData>> pageMarkSyncData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<PageData>> bookMarkSyncData = new MediatorLiveData<>();
    /**
     * Keys of open tasks: strings for files, bookmarks and "structure", and PageKey objects for
     * pages; duplicate detection relies on the keys' equals and hashCode.
     */
    private final Set<Object> tasks = new HashSet<>();
    private ViewModelCallback callback;
    /**
     * Null until setCurrentBookmark; while null, saveReadingRecord does nothing and
     * loadCurrentPageMarks gives an empty list.
     */
    private Bookmark currentBookmark;

    public EpubViewModel(@NonNull Application application) {
        super(application);
    }

    public ReaderState getState() {
        return state;
    }

    public void setCallback(ViewModelCallback callback) {
        this.callback = callback;
    }

    private EpubDbHelper db() {
        return EpubDbHelper.get(getApplication());
    }

    private String userId() {
        return CReader.get().getUserPuid();
    }

    private String bookId() {
        return state.getBook().getId();
    }

    /**
     * The result is computed on the calling thread and set before it is returned, so observers get
     * it as soon as they attach; setValue must run on the main thread, so every method that uses
     * this must too.
     */
    private static <T> MediatorLiveData<T> of(T value) {
        MediatorLiveData<T> data = new MediatorLiveData<>();
        data.setValue(value);
        return data;
    }

    public MediatorLiveData<Resource<PageData>> getBookMarksData() { return bookMarksData; }
    public MediatorLiveData<Resource<PageData>> getPageMarksData() { return pageMarksData; }
    public MediatorLiveData<Resource<PageData>> getCurrentPageMarksData() { return currentPageMarksData; }
    public MediatorLiveData<Resource<PageData>> getPageMarkSyncData() { return pageMarkSyncData; }
    public MediatorLiveData<Resource<PageData>> getBookMarkSyncData() { return bookMarkSyncData; }

    public void loadBookMarks() {
        // PageData carries bookmarks in its first slot and page marks in its second; each load
        // fills only one of them.
        bookMarksData.setValue(Resource.success(new PageData(db().getBookMarks(bookId(), userId()), null)));
    }

    public void loadPageMarks() {
        pageMarksData.setValue(Resource.success(new PageData(null, db().getPageMarks(bookId(), userId()))));
    }

    /** The page marks that lie on the current page. */
    public void loadCurrentPageMarks() {
        List<PageMark> list = new ArrayList<>();
        if (currentBookmark != null) {
            for (PageMark m : db().getPageMarks(bookId(), userId())) {
                // A mark is kept when it is in the current file and the engine places its content
                // id and offset on the current page number. Example: with the current bookmark at
                // file 2, page 5, a mark in file 2 that resolves to page 5 is kept and one that
                // resolves to page 6 is not.
                if (m.getFileId() == currentBookmark.fileId && EpubDocument.get().getPageNumber(new Bookmark(m.getFileId(), 0, m.getContentId(), m.getOffset())) == currentBookmark.pageNumber) {
                    list.add(m);
                }
            }
        }
        currentPageMarksData.setValue(Resource.success(new PageData(null, list)));
    }

    public void syncPageMarks() {
        pageMarkSyncData.setValue(Resource.success(new PageData(null, db().getPageMarks(bookId(), userId()))));
    }

    public void syncBookMarks() {
        bookMarkSyncData.setValue(Resource.success(new PageData(db().getBookMarks(bookId(), userId()), null)));
    }

    /** The page the reader rests on: the reading record and a relayout go back to it. */
    public void setCurrentBookmark(Bookmark bookmark) {
        currentBookmark = bookmark;
        // Also stored in the state so that openDocument and updateSettings start from this
        // position.
        state.setRecordBookmark(bookmark);
    }

    /** Stores the current position as the user's reading record of the book. */
    public void saveReadingRecord() {
        if (currentBookmark == null) {
            return;
        }
        ReadingRecord old = db().getReadingRecord(userId(), bookId());
        ReadingRecord record = new ReadingRecord();
        // Carries the old record's id, or 0 when the user has no record for this book yet.
        record.setId(old == null ? 0 : old.getId());
        record.setUserId(userId());
        record.setBookId(bookId());
        // The position is stored as the bookmark serialized to JSON by Gson.
        record.setMark(new Gson().toJson(currentBookmark));
        record.setTime(System.currentTimeMillis());
        db().saveReadingRecord(record);
    }

    public void savePreference() {
        ReaderSettings s = state.getSettings();
        Preference p = new Preference();
        p.setUserId(userId());
        p.setStyle(s.getStyle());
        p.setTextLevel(s.getTextLevel());
        p.setBrightness(s.getBrightness());
        p.setFontId_ZH(s.getFontIdZh());
        p.setFontId_EN(s.getFontIdEn());
        p.setPageStyle(s.getPageStyle());
        db().savePreference(p);
        // The state is given the same preference that was just saved.
        state.setPreference(p);
    }

    public MediatorLiveData<Preference> loadPreference(String userId) {
        return of(db().getPreference(userId));
    }

    public MediatorLiveData<ReadingRecord> loadReadingRecord(String userId, String bookId) {
        return of(db().getReadingRecord(userId, bookId));
    }

    /** Reads the book's file. */
    public MediatorLiveData<Resource<Boolean>> initDocument() {
        try {
            // Any exception from opening the file or reading the title becomes an error resource
            // holding false and the exception's message.
            EpubDocument.get().openDocument(state.getBook().getPath());
            // The engine's title is used only when the book has none of its own.
            if (state.getBook().getTitle() == null) {
                state.getBook().setTitle(EpubDocument.get().getTitle());
            }
            return of(Resource.success(true));
        } catch (Exception e) {
            return of(Resource.error(e.getMessage(), false));
        }
    }

    /**
     * Lays the book out; the structure has the position's file counted, the others wait. Gives
     * the structure and the position (the record's, else the book's start).
     */
    public MediatorLiveData<Resource<Object[]>> openDocument() {
        EpubDocument document = EpubDocument.get();
        document.setSettings(state.getSettings());
        DanmakuFragment structure = new DanmakuFragment();
        List<FileInfo> files = new ArrayList<>();
        // Every file starts uncounted with a single FILE entry; only the position's file is
        // counted below, and the others wait for loadPageCount.
        for (int i = 0; i < document.getFileCount(); i++) {
            files.add(new FileInfo(i, 0));
        }
        structure.setFiles(files);
        structure.setCatalogList(document.getCatalog());
        Bookmark bookmark = state.getRecordBookmark();
        // A missing record, or one pointing outside the book's files, falls back to file 0 with
        // all fields 0. Example: a record in file 12 of a 10-file book restarts at file 0.
        if (bookmark == null || bookmark.fileId < 0 || bookmark.fileId >= files.size()) {
            bookmark = new Bookmark(0, 0, 0, 0);
        }
        // The position's file is counted before its page number is looked up, so the structure
        // holds that file's pages right away.
        structure.setPageCount(bookmark.fileId, document.getPageCount(bookmark.fileId));
        bookmark.pageNumber = document.getPageNumber(bookmark);
        // Result array: [0] the structure, [1] the bookmark, whose pageNumber was set in place;
        // when the record was valid, this is the state's own object.
        return of(Resource.success(new Object[]{structure, bookmark}));
    }

    public int getPendingTaskCount() {
        return tasks.size();
    }

    private void finishTask(Object key) {
        // Only a key that was actually open counts, so an unknown or already finished key never
        // fires the callback again.
        if (tasks.remove(key) && tasks.isEmpty() && callback != null) {
            callback.onTasksFinished();
        }
    }

    /** Gives old and new settings, the position's file counted anew and the position. */
    public MediatorLiveData<Resource<Object[]>> updateSettings(ReaderSettings current, ReaderSettings pending) {
        EpubDocument document = EpubDocument.get();
        // The engine takes the pending settings before recounting, so the count and the page
        // number follow the new layout.
        document.setSettings(pending);
        Bookmark bookmark = state.getRecordBookmark();
        FileInfo fileInfo = null;
        if (bookmark != null) {
            // With no record bookmark, the file info and the bookmark both come back null.
            fileInfo = new FileInfo(bookmark.fileId, document.getPageCount(bookmark.fileId));
            bookmark.pageNumber = document.getPageNumber(bookmark);
        }
        // Result array: [0] current settings, [1] pending settings, [2] the recounted file or
        // null, [3] the bookmark or null.
        return of(Resource.success(new Object[]{current, pending, fileInfo, bookmark}));
    }

    public MediatorLiveData<Resource<FileInfo>> loadPageCount(FileInfo file) {
        String key = "file:" + file.getFileId();
        // Returns null while a count for this file is still open, so callers must treat null as
        // already running; the task stays open, even after an error, until onFileTaskFinished.
        if (!tasks.add(key)) {
            return null;
        }
        int count = EpubDocument.get().getPageCount(file.getFileId());
        FileInfo info = new FileInfo(file.getFileId(), count);
        // A count of 0 or less is an error, but the FileInfo still comes along, uncounted and
        // holding its FILE entry.
        return of(count > 0 ? Resource.success(info) : Resource.error("no pages", info));
    }

    public void onFileTaskFinished(int fileId) {
        finishTask("file:" + fileId);
    }

    public MediatorLiveData<Resource<EpubPage>> loadPage(EpubPage page) {
        PageKey key = new PageKey(page.getFile().getFileId(), page.getPageNumber());
        if (!tasks.add(key)) {
            return null;
        }
        // The result is a new PAGE entry with its own bitmap; the passed entry is changed only on
        // failure.
        EpubPage result = new EpubPage(EpubPage.PageType.PAGE, page.getFile(), page.getPageNumber());
        try {
            PageInfo info = new PageInfo();
            // renderPage fills info while it draws, and the same object is attached to the result.
            result.setBitmap(EpubDocument.get().renderPage(page.getFile().getFileId(), page.getPageNumber(), info));
            result.setPageInfo(info);
            return of(Resource.success(result));
        } catch (Exception e) {
            // Marks the passed entry as failed and returns that entry in the error resource.
            page.setLoadState(-1);
            return of(Resource.error(e.getMessage(), page));
        }
    }

    public void onPageTaskFinished(PageKey key) {
        finishTask(key);
    }

    /** Gives the catalog and the bookmark of its start. */
    public MediatorLiveData<Resource<Object[]>> locateCatalog(Catalog catalog) {
        Bookmark bookmark = new Bookmark(catalog.fileId, 0, 0, 0);
        bookmark.pageNumber = EpubDocument.get().getPageNumber(bookmark);
        // A page number of 0 or less is taken as not found; the error array holds only the
        // catalog, so [1] exists only on success. This call opens no task.
        return of(bookmark.pageNumber > 0 ? Resource.success(new Object[]{catalog, bookmark}) : Resource.error("catalog not found", new Object[]{catalog}));
    }

    /** Gives the bookmark and its page number under the current layout. */
    public MediatorLiveData<Resource<Object[]>> calcPageNumber(Bookmark bookmark) {
        // The key is built from the file, content id and offset but not pageNumber, so two
        // bookmarks at the same spot share one task; onBookmarkTaskFinished builds the same key.
        String key = "bookmark:" + bookmark.fileId + ":" + bookmark.contentId + ":" + bookmark.offset;
        if (!tasks.add(key)) {
            return null;
        }
        int pageNumber = EpubDocument.get().getPageNumber(bookmark);
        // Success array: [0] the bookmark, [1] its page number; the bookmark's own pageNumber
        // field is left unchanged.
        return of(pageNumber > 0 ? Resource.success(new Object[]{bookmark, pageNumber}) : Resource.error("page not found", new Object[]{bookmark}));
    }

    public void onBookmarkTaskFinished(Bookmark bookmark) {
        finishTask("bookmark:" + bookmark.fileId + ":" + bookmark.contentId + ":" + bookmark.offset);
    }

    /** The whole structure with every file counted. */
    public MediatorLiveData<Resource<DanmakuFragment>> loadStructure() {
        // Only one structure load may be open at a time.
        if (!tasks.add("structure")) {
            return null;
        }
        EpubDocument document = EpubDocument.get();
        DanmakuFragment structure = new DanmakuFragment();
        List<FileInfo> files = new ArrayList<>();
        for (int i = 0; i < document.getFileCount(); i++) {
            // Counts every file in one pass on the calling thread, whereas openDocument counts
            // only the position's file.
            files.add(new FileInfo(i, document.getPageCount(i)));
        }
        structure.setFiles(files);
        structure.setCatalogList(document.getCatalog());
        return of(Resource.success(structure));
    }

    public void onStructureTaskFinished() {
        finishTask("structure");
    }

    /** Gives the bookmark its page number under the current layout. */
    public void updateBookmark(Bookmark bookmark, boolean force) {
        // Without force, a bookmark that already has a positive page number keeps it; force
        // recomputes it, for example after a layout change. Null is ignored.
        if (bookmark != null && (force || bookmark.pageNumber <= 0)) {
            bookmark.pageNumber = EpubDocument.get().getPageNumber(bookmark);
        }
    }
}
