/*
 * Detects a downward pull over the page list and slides the list with the finger. A release past
 * the threshold asks the callback to add or remove a bookmark. onInterceptTouchEvent decides when
 * a pull starts. From then on, onTouchEvent gets the gesture, moves the child with id
 * document_pager, reports tips, and finishes on up or cancel. bookMarks decides which way a
 * release goes, so the caller sets it to the current page's bookmark, or null, before the pull.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;

/**
 * Wraps the pages: pulling them down past the threshold and letting go adds a bookmark to the
 * page, or removes the one it has. While pulling, the callback hears the tip and the icon state.
 */
public class PullDownBookMarksView extends FrameLayout {

    public interface PullDownCallback {
        void onScrollChanged(boolean isHeaderContentShow, String tipContent, boolean matchBookmark, boolean mark, boolean tip);

        void onHeaderShow(boolean notifyChange);

        void onAddBookMark();

        void onRemoveBookMark();
    }

    private PullDownCallback callback;
    /**
     * Holds the bookmark on the page shown, or null; when it is non-null, a release removes it
     * instead of adding one.
     */
    private BookMarks bookMarks;
    private float downX, downY;
    private boolean pulling;
    private int style;

    public PullDownBookMarksView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(PullDownCallback callback) {
        this.callback = callback;
    }

    public void setBookMarks(BookMarks bookMarks) {
        this.bookMarks = bookMarks;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setHeaderVisible(int visibility) {
        View header = findViewById(R.id.headerContentContainer);
        if (header != null) {
            header.setVisibility(visibility);
        }
    }

    public void reset() {
        pulling = false;
        findViewById(R.id.document_pager).setTranslationY(0);
    }

    private int threshold() {
        // The threshold is 60 density-independent pixels, which is 120 pixels at density 2.0.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Each new gesture starts unpulled, so a tap or a sideways swipe is never taken over.
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // A pull starts once the finger has moved down more than the touch slop and more
            // downward than sideways; moving up never starts one.
            if (dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dy > Math.abs(ev.getX() - downX)) {
                pulling = true;
                if (callback != null) {
                    callback.onHeaderShow(true);
                }
            }
        }
        // Returning true takes the gesture from the pages, so later events arrive at onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        // Drags above the start point count as zero.
        float dy = Math.max(0, ev.getY() - downY);
        boolean over = dy > threshold();
        boolean matched = bookMarks != null;
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The list follows the finger but stops at twice the threshold, which is 240 pixels at
            // density 2.0.
            findViewById(R.id.document_pager).setTranslationY(Math.min(dy, threshold() * 2));
            String tip = getResources().getString(matched ? (over ? R.string.lib_reader_bookmark_release_remove : R.string.lib_reader_bookmark_pull_remove)
                    : (over ? R.string.lib_reader_bookmark_release_add : R.string.lib_reader_bookmark_pull_add));
            if (callback != null) {
                callback.onScrollChanged(dy > 0, tip, matched, over, true);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Reset runs first so the list springs back whatever happens next; a cancel, or a
            // release short of the threshold, changes no bookmark.
            reset();
            if (callback != null && over && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                if (matched) {
                    callback.onRemoveBookMark();
                } else {
                    callback.onAddBookMark();
                }
            }
            if (callback != null) {
                callback.onHeaderShow(true);
            }
        }
        return true;
    }
}
