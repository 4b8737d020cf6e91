/*
 * Lists the requests and events that page views send to the reader. PageAdapter calls the load,
 * notes and visible methods when binding a page, onPageTouch on taps, and onNoteAdd when a stroke
 * ends; positions are adapter positions.
 */
package com.elnoren.reader.pdz;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.PageWrapper;
import com.elnoren.reader.pdz.note.model.NoteData;

/**
 * What a page view asks of the reader.
 */
public interface PageListener {
    void onPageNeedLoad(PageWrapper<BookPageInfo> pageInfo, int position);

    void onPageNeedNotes(PageWrapper<BookPageInfo> pageInfo, int position);

    void onPageVisible(PageWrapper<BookPageInfo> pageInfo, int position);

    void onPageScaleChanged(int index, float scale);

    void onPageTouch(MotionEvent event, int currentIndex);

    void onBlankTap();

    Rect leftZone();

    Rect rightZone();

    void onNoteAdd(NoteData noteData);

    void onNoteUpdate(NoteData noteData);

    void onNoteRemove(NoteData noteData);
}
