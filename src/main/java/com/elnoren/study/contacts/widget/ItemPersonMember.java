/*
 * A vertical row view that inflates its layout into itself and exposes the item, arrow and divider
 * views as public fields so callers can change them. Only the label is set through a method.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.R;

/**
 * A row of the person picker that opens one list: its label, an arrow and a divider below.
 */
public class ItemPersonMember extends LinearLayout {

    public View itemLayout;
    public ImageView arrowView;
    public View dividerView;
    private final TextView labelView;

    public ItemPersonMember(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Attaching to this view makes the layout's views children of this row, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.item_person_member, this, true);
        itemLayout = findViewById(R.id.ll_item);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        dividerView = findViewById(R.id.v_divider);
        labelView = (TextView) findViewById(R.id.tv_label);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }
}
