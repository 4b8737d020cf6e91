package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The receiver screens' entries (organisation, groups, chats...), one row a title; a tapped row is
 * marked and told to the listener by its title.
 */
public class SelReceiverHeader extends LinearLayout {

    public interface HeaderClickListener {
        void onHeaderClick(String title);
    }

    private HeaderClickListener listener;

    public SelReceiverHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setData(String[] titles) {
        removeAllViews();
        for (final String title : titles) {
            TextView row = new TextView(getContext());
            row.setText(title);
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(v -> {
                reset();
                v.setSelected(true);
                if (listener != null) {
                    listener.onHeaderClick(title);
                }
            });
            addView(row);
        }
    }

    public void setOnHeaderClickListener(HeaderClickListener listener) {
        this.listener = listener;
    }

    /** No row is marked. */
    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }
}
