package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The tip shown where a list has nothing to show.
 */
public class NoDataTipView extends TextView {

    public NoDataTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
