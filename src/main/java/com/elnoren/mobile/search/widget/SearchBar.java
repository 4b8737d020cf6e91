package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The search row at the top of a list; a tap opens the search.
 */
public class SearchBar extends LinearLayout {

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Style 1 sits on a light grey band (the forward screen), 0 on none. */
    public void setStyle(int style) {
        setBackgroundColor(style == 1 ? 0xFFF2F2F2 : 0);
    }

    public void setSearchText(int resId) {
        ((TextView) findViewById(R.id.tv_search_text)).setText(resId);
    }

    public void setSearchText(String text) {
        ((TextView) findViewById(R.id.tv_search_text)).setText(text);
    }
}
