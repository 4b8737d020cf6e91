/*
 * Lists what a page view asks of its host: gesture events from a view, page titles, loading and
 * recycling a page's content, reading progress, whether all pages are counted, and opening a
 * bookmark.
 */
package com.elnoren.reader.epub;

import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.epub.nativeapi.Bookmark;

public interface PageTouchListener {
    boolean isComputingLayout();

    void onDown(View view, MotionEvent event);

    void onSingleTapConfirmed(View view, MotionEvent event);

    void onSingleTapUp(View view, MotionEvent event);

    boolean onFling(View view, MotionEvent down, MotionEvent up, float x, float y);

    void onLongPress(View view, MotionEvent event);

    boolean onScroll(View view, MotionEvent event);

    void onUp(View view, MotionEvent event);

    String getPageTitle(EpubPage page);

    void loadPage(EpubPage page);

    void recyclePages(EpubPage page);

    float getProgress();

    boolean isAllPagesCounted();

    void openBookmark(Bookmark bookmark);
}
