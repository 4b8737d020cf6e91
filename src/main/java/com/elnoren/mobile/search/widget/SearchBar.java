package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The search field shown at the top of a list; a tap opens the search screen.
 */
public class SearchBar extends TextView {

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchText(String text) {
        setHint(text);
    }
}
