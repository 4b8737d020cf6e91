/*
 * A centred text view used as a list footer. It starts hidden, and its text and minimum height
 * come from setters.
 */
package com.selnevio.core.views.pullToRefreshRecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The line under a list that says the next page is loading.
 */
public class LoadMoreFooter2 extends TextView {

    public LoadMoreFooter2(Context context, RecyclerView recyclerView) {
        super(context);
        setGravity(Gravity.CENTER);
        // Starts GONE; the caller has to make it visible while a page loads.
        setVisibility(GONE);
    }

    public void setLoadingText(String text) {
        setText(text);
    }

    private int maxCount;

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setFooterHeight(int height) {
        // Sets a minimum height, so a longer text can still make the footer taller.
        setMinHeight(height);
    }
}
