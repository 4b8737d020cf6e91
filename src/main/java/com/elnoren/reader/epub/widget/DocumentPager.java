/*
 * A RecyclerView that tells one listener about each size change, after its own resize handling,
 * and passes itself so the listener can read the new size. A later setOnSizeChangedListener call
 * replaces the earlier listener, and null stops the notices.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page list; it tells its listener when its size changes.
 */
public class DocumentPager extends RecyclerView {

    public interface SizeChangedListener {
        void onSizeChanged(View view);
    }

    private SizeChangedListener sizeChangedListener;

    public DocumentPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(this);
        }
    }
}
