/*
 * Builds a vertical bar in code: a tip line on top and, under it, a row of four equal-width text
 * buttons whose taps go by position to the listener's four methods. setReadTip fills the tip as
 * the current page over the book's end page. Taps do nothing until a listener is set.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.pdz.bean.Book;

/**
 * The reader's bottom bar: read tip ("page/last"), catalog menu, note, brightness, page select.
 */
public class BookBottomToolbarLayout extends LinearLayout {

    public interface BottomToolbarListener {
        void onMenuClick();

        void onNoteClick();

        void onBrightnessClick();

        void onPageSelectClick();
    }

    private final TextView tipView;
    private BottomToolbarListener listener;

    public BookBottomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xEE333333);
        tipView = text("");
        addView(tipView);
        LinearLayout buttons = new LinearLayout(context);
        String[] names = {"目录", "批注", "亮度", "选页"};
        for (int i = 0; i < names.length; i++) {
            final int which = i;
            TextView button = text(names[i]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    // Position in names decides the callback, so names and this chain must keep
                    // the same order: 0 menu, 1 note, 2 brightness, any other page select.
                    if (which == 0) listener.onMenuClick();
                    else if (which == 1) listener.onNoteClick();
                    else if (which == 2) listener.onBrightnessClick();
                    else listener.onPageSelectClick();
                }
            });
            // Width 0 with weight 1 splits the row equally among the buttons.
            buttons.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(buttons);
    }

    private TextView text(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        return view;
    }

    public void setOnPdgBottombarClickListener(BottomToolbarListener listener) {
        this.listener = listener;
    }

    public void setReadTip(Book book) {
        // With no current page the start page is shown. Example: start 1, end 300 and nothing read
        // yet give "1/300".
        int page = book.getCurrentPage() != null ? book.getCurrentPage().getPageNo() : book.getStartPage();
        setReadTip(page + "/" + book.getEndPage());
    }

    public void setReadTip(String tip) {
        tipView.setText(tip);
    }
}
