/*
 * Shows tip text in one TextView, which the constructor adds as the only child; setTipText
 * replaces what it shows.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The offline list's empty state: a tip.
 */
public class RkNoOffLineDownloadLayout extends FrameLayout {

    private final TextView textView;

    public RkNoOffLineDownloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView);
    }

    /**
     * Safe to call any time after construction, as the TextView exists from then on.
     */
    public void setTipText(CharSequence text) {
        textView.setText(text);
    }
}
