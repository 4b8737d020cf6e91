/*
 * Lists bookmarks as text rows, each made of the mark's content plus its page number when known.
 * setMarkList stores the list and rebuilds the rows, asking the callback for each page number. A
 * tap turns the row's mark into a Bookmark for onBookmarkClick, and a long press hands the mark to
 * onBookMarksDelete. The callback must be set before setMarkList or any touch.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The book's bookmarks with their page numbers: a tap jumps to one, a long press deletes it.
 */
public class BookmarkView extends ListView {

    public interface BookmarkViewCallback {
        ReaderState getState();

        int getPageNumber(Bookmark bookmark);

        void calcPageNumber(Bookmark bookmark);

        void onBookmarkClick(Bookmark bookmark);

        int onBookMarksDelete(BookMarks bookMarks);
    }

    private BookmarkViewCallback callback;
    private List<BookMarks> markList = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    private final SettingsListener settingsListener = settings -> setBackgroundColor(settings.getBackgroundColor());

    private final PageNumberCallback pageNumberCallback = new PageNumberCallback() {
        @Override
        public void onPageNumberCalculated(Bookmark bookmark) {
            // Rebuilds every row whenever one page number arrives.
            show();
        }

        @Override
        public void onPageNumberFailed(Bookmark bookmark) {
        }
    };

    public BookmarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        // position indexes markList directly, which holds because show adds one row per mark in
        // list order.
        setOnItemClickListener((parent, view, position, id) -> callback.onBookmarkClick(toBookmark(markList.get(position))));
        setOnItemLongClickListener((parent, view, position, id) -> {
            callback.onBookMarksDelete(markList.get(position));
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });
    }

    private static Bookmark toBookmark(BookMarks m) {
        // Only the file id, content id and offset carry over; the second argument is always 0.
        return new Bookmark(m.getFileId(), 0, m.getContentId(), m.getOffset());
    }

    public void setBookmarkViewCallback(BookmarkViewCallback callback) {
        this.callback = callback;
    }

    public SettingsListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    public PageNumberCallback getCalcPageNumberCallback() {
        return pageNumberCallback;
    }

    public List<BookMarks> getMarkList() {
        return markList;
    }

    public void setMarkList(List<BookMarks> list) {
        // The list is kept by reference, so later changes to it show only after the next rebuild.
        markList = list;
        show();
    }

    private void show() {
        adapter.clear();
        for (BookMarks m : markList) {
            int page = callback.getPageNumber(toBookmark(m));
            // A page of 12 appends two spaces and 12; a page of 0 or less shows the content alone.
            adapter.add(m.getContent() + (page > 0 ? "  " + page : ""));
        }
    }
}
