/*
 * Builds the reader's top bar in code as one horizontal row of three text views: back, a title
 * that takes the leftover width, and a bookmark button. Clicks on back and bookmark go to a single
 * listener. The listener is checked for null on every click, so clicks made before it is set do
 * nothing. setTitle and setMarking only change what the bar shows.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The reader's top bar: back, book title, bookmark.
 */
public class BookTopToolbarLayout extends LinearLayout {

    public interface TopToolbarListener {
        void onBackClick();

        void onBookmarkClick();
    }

    private final TextView titleView;
    private final TextView markView;
    private TopToolbarListener listener;

    public BookTopToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xEE333333);
        // The title gets weight 1 and the two buttons weight 0, so the title fills whatever width
        // the buttons leave.
        TextView back = add("返回", 0);
        titleView = add("", 1);
        markView = add("书签", 0);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBackClick();
            }
        });
        markView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBookmarkClick();
            }
        });
    }

    private TextView add(String text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 24, 24, 24);
        // A weighted child gets width 0 so LinearLayout can hand it the spare space by weight; an
        // unweighted child sizes to its text. For example, weight 1 gives width 0 and weight 0
        // gives WRAP_CONTENT.
        addView(view, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setOnPdgTopbarClickListener(TopToolbarListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The bookmark button shows whether the page is marked. */
    public void setMarking(boolean marking) {
        // Selected state, text and colour change together, so calling with false brings back
        // exactly the text and white colour the constructor set.
        markView.setSelected(marking);
        markView.setText(marking ? "已加书签" : "书签");
        markView.setTextColor(marking ? 0xFFFFA000 : Color.WHITE);
    }
}
