/*
 * A horizontal bar that shows the search hint centred with padding and takes no typed input.
 * setSpacing sets the padding in dp, and showSearchBar and hideSearchBar switch it between visible
 * and gone.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A search bar that does not take input itself: a tap on it opens the search screen.
 */
public class StiffSearchBar extends LinearLayout {

    public StiffSearchBar(Context context) {
        this(context, null);
    }

    public StiffSearchBar(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Converts 10 dp to pixels; with a density of 2 the padding is 20 px on each side, cut
        // down to a whole number.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TextView hint = new TextView(context);
        hint.setText(R.string.search_hint);
        addView(hint);
        // Only a bar built in code, with no attributes, gets full width and wrapped height here;
        // one inflated from a layout keeps the size its parent gives it.
        if (attrs == null) {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Space around the hint, in dp. */
    public void setSpacing(int horizontal, int vertical) {
        float density = getResources().getDisplayMetrics().density;
        // Each dp value is multiplied by density and then truncated; for example 15 dp at density
        // 1.5 gives 22 px.
        setPadding((int) (horizontal * density), (int) (vertical * density), (int) (horizontal * density), (int) (vertical * density));
    }

    public void showSearchBar() {
        setVisibility(VISIBLE);
    }

    public void hideSearchBar() {
        setVisibility(GONE);
    }
}
