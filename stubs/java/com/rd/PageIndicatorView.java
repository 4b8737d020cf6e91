/*
 * Plain stand-in for the page indicator library, which is not served here: a view that takes the
 * indicator's place in the layout and draws nothing.
 */
package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
