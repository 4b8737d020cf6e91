/*
 * Inflates the folder row layout into itself and shows one label. Text and colour are only stored
 * by the setters and take effect when refreshLabel() and initStyle() are called.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A list header row with one label.
 */
public class NoticeListMySendHeader extends FrameLayout {

    private TextView tvLabel;
    private String label;
    private int labelTextColor;

    public NoticeListMySendHeader(Context context) {
        super(context);
        inflate(context, R.layout.item_notice_folder, this);
        // The inflated row's root, the only child, is cast to TextView.
        tvLabel = (TextView) getChildAt(0);
    }

    public void setLabelTextColor(int color) {
        // Stored only; applied on the next initStyle().
        labelTextColor = color;
    }

    public void initStyle() {
        tvLabel.setTextColor(labelTextColor);
    }

    public void setLabel(String label) {
        // Stored only; shown on the next refreshLabel().
        this.label = label;
    }

    public void refreshLabel() {
        tvLabel.setText(label);
    }
}
