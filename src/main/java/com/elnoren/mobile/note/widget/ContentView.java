package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The editor's body: the text field and what sits with it; popups are anchored to it.
 */
public class ContentView extends LinearLayout {

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
