/*
 * Asks for a page number in a digits-only field and hands the parsed number to a listener when the
 * confirm text is tapped. The dialog closes only after a successful parse. setBook only fills the
 * hint with the book's page range.
 */
package com.elnoren.reader.pdz.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.pdz.bean.Book;

/**
 * Types a page number to jump to.
 */
public class PageInputDialog extends Dialog {

    public interface OnPageInputListener {
        void onPageInput(int page);
    }

    private final EditText input;
    private OnPageInputListener listener;

    public PageInputDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        content.addView(input);
        TextView ok = new TextView(context);
        ok.setText("确定");
        ok.setPadding(24, 24, 24, 24);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first. Blank input sends nothing and leaves the dialog
                // open.
                String text = input.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                int page;
                // The number keyboard allows only digits, but a string too long for an int still
                // makes parseInt throw; the dialog then stays open without a message.
                try {
                    page = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    return;
                }
                // The listener gets the number as typed; the range shown in the hint is not
                // applied here.
                if (listener != null) listener.onPageInput(page);
                dismiss();
            }
        });
        content.addView(ok);
        setContentView(content);
    }

    public void setBook(Book book) {
        // The hint shows the book's page range; for example, start 1 and end 300 gives "1-300".
        input.setHint(book.getStartPage() + "-" + book.getEndPage());
    }

    public void setOnPageInputListener(OnPageInputListener listener) {
        this.listener = listener;
    }
}
