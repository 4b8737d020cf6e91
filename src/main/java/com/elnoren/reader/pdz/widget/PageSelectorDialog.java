/*
 * Maps the seek bar's progress to book pages by adding startPage, so progress 0 is the first page
 * and the max is endPage - startPage. Dragging updates the "N/M" tip and sends
 * onPageSelected(progress, false) as a preview. Releasing the bar or tapping an arrow sends
 * onPageSelected(progress, true). The listener always receives offsets from startPage, not page
 * numbers. setBook has to run before the tip shows real numbers, since startPage starts at 0.
 */
package com.elnoren.reader.pdz.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.pdz.bean.Book;

/**
 * Picks a page: the bar previews "N/M", releasing it (or the arrows) jumps; "跳页" opens the
 * page number input.
 */
public class PageSelectorDialog extends Dialog {

    public interface OnPageSelectListener {
        void onPageSelected(int page, boolean user);

        void onOpenJumpDialog();
    }

    private final SeekBar seekBar;
    private final TextView tipView;
    private OnPageSelectListener listener;
    /**
     * First page number of the book; the seek bar works in offsets from it.
     */
    private int startPage;

    public PageSelectorDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        tipView = new TextView(context);
        content.addView(tipView);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The tip updates on every change, including setProgress from code, so the arrows
                // and setBook keep it current.
                showTip();
                // Only drags count here; arrow taps call setProgress and then select, so they
                // report once with user=true and never as a preview.
                if (fromUser && listener != null) listener.onPageSelected(progress, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Releasing the bar commits the page wherever the drag stopped.
                select(bar.getProgress());
            }
        });
        content.addView(seekBar);
        LinearLayout buttons = new LinearLayout(context);
        // Steps -1 and +1 move one page. The jump button is made with step 0, but its click
        // listener is replaced just below.
        button(buttons, "上一页", -1);
        button(buttons, "下一页", 1);
        TextView jump = button(buttons, "跳页", 0);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onOpenJumpDialog();
            }
        });
        content.addView(buttons);
        setContentView(content);
    }

    private TextView button(LinearLayout parent, String text, final int step) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(24, 24, 24, 24);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new page is clamped into 0..max. For example, progress 0 with step -1 stays
                // 0, so the first page is selected again instead of going negative.
                int page = Math.max(0, Math.min(seekBar.getMax(), seekBar.getProgress() + step));
                seekBar.setProgress(page);
                select(page);
            }
        });
        parent.addView(view);
        return view;
    }

    private void select(int page) {
        if (listener != null) listener.onPageSelected(page, true);
    }

    private void showTip() {
        // For example, startPage 5, max 95 and progress 10 show "15/100".
        tipView.setText((seekBar.getProgress() + startPage) + "/" + (seekBar.getMax() + startPage));
    }

    public void setBook(Book book) {
        startPage = book.getStartPage();
        // The max is floored at 0, so an end page before the start page cannot give a negative
        // range.
        seekBar.setMax(Math.max(0, book.getEndPage() - startPage));
        // With no current page, the bar starts at the first page.
        int page = book.getCurrentPage() != null ? book.getCurrentPage().getPageNo() : startPage;
        seekBar.setProgress(page - startPage);
        showTip();
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        this.listener = listener;
    }
}
