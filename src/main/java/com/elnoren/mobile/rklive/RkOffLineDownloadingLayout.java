package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The offline list's banner of downloads still running; a tap opens the manager.
 */
public class RkOffLineDownloadingLayout extends FrameLayout {

    private final TextView textView;

    public RkOffLineDownloadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView);
    }

    public void setTitleText(CharSequence text) {
        textView.setText(text);
    }
}
