/*
 * Holds at most one pending mark, built from the long-pressed page's information and cleared by
 * end. While a mark is pending, taps and scrolls return true and are consumed here. A confirmed
 * tap just ends the mark, while the float button ends it and opens the note screen for it.
 * setFloatView and setCallback must be called before any long press or tap, since end and
 * onLongPress use both without null checks.
 */
package com.elnoren.reader.epub.mark;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.PageTouchListener;
import com.elnoren.reader.util.UuidUtil;

/**
 * Marks a page's text: a long press on a page marks it and shows the float button; tapping the
 * button writes a note on the mark (request 0), any other tap drops the mark.
 */
public class MarkManager {

    private final EpubViewModel viewModel;
    private ImageView floatView;
    private PageTouchListener touchListener;
    private MarkCallback callback;
    private PageMark marking;

    public MarkManager(EpubViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setFloatView(ImageView floatView) {
        this.floatView = floatView;
        floatView.setVisibility(View.GONE);
        floatView.setOnClickListener(v -> {
            // The mark is read before end() because end clears it.
            PageMark mark = marking;
            end();
            if (mark != null) {
                // The view's context is cast to Activity, so the button must sit in an activity's
                // view tree.
                CReader.get().openNote((Activity) v.getContext(), viewModel.getState().getBook(), mark, 0);
            }
        });
    }

    public void setTouchListener(PageTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setCallback(MarkCallback callback) {
        this.callback = callback;
    }

    private void end() {
        marking = null;
        floatView.setVisibility(View.GONE);
        callback.onMarkEnd();
    }

    public void onDown(View view, MotionEvent event) {
    }

    public boolean onSingleTapConfirmed(View view, MotionEvent event) {
        if (marking == null) {
            return false;
        }
        end();
        return true;
    }

    public boolean onSingleTapUp(View view, MotionEvent event) {
        return marking != null;
    }

    public boolean onLongPress(View view, MotionEvent event) {
        Object tag = view.getTag();
        // Only a view tagged with an EpubPage that has page info can be marked; otherwise false is
        // returned and no mark starts.
        if (!(tag instanceof EpubPage) || ((EpubPage) tag).getPageInfo() == null) {
            return false;
        }
        EpubPage page = (EpubPage) tag;
        // The mark spans the whole page, from the start in the page's bookmark to its end offset,
        // and keeps the page text as content; a new long press replaces any pending mark.
        PageMark mark = new PageMark();
        mark.setUuid(UuidUtil.newUuid());
        mark.setBookId(viewModel.getState().getBook().getId());
        mark.setUserId(CReader.get().getUserPuid());
        mark.setFileId(page.getPageInfo().bookmark.fileId);
        mark.setContentId(page.getPageInfo().bookmark.contentId);
        mark.setOffset(page.getPageInfo().bookmark.offset);
        mark.setEndOffset(page.getPageInfo().endOffset);
        mark.setContent(page.getPageInfo().text);
        marking = mark;
        callback.onMarkStart();
        floatView.setVisibility(View.VISIBLE);
        return true;
    }

    public boolean onScroll(View view, MotionEvent event) {
        return marking != null;
    }

    public void onUp(View view, MotionEvent event) {
    }
}
