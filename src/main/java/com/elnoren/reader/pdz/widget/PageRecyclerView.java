package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elnoren.reader.pdz.note.NoteConfig;

/**
 * The list of pages, one under another or side by side.
 */
public class PageRecyclerView extends RecyclerView {
    private NoteConfig config;

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfig(NoteConfig config) {
        this.config = config;
    }

    /** No item animations: pages are rebound often. */
    public void prepare() {
        setItemAnimator(null);
    }

    public void setPageLayoutManager(int orientation) {
        setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
    }

    /** While notes are drawn the pages keep still. */
    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent e) {
        return (config == null || !config.isEditing()) && super.onInterceptTouchEvent(e);
    }
}
