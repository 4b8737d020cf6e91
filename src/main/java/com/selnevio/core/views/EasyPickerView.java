/*
 * Shows one string of a list and steps to the next on each tap, wrapping from the last entry back
 * to the first. setDataList keeps the list it is given and resets to the first entry.
 */
package com.selnevio.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker of one entry of a list: it shows the current entry, a tap moves to the next one.
 */
public class EasyPickerView extends TextView {
    private List<String> dataList = new ArrayList<>();
    private int curIndex;

    public EasyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dataList.isEmpty()) {
                    // The index wraps: with 3 entries, index 2 goes to 0.
                    moveTo((curIndex + 1) % dataList.size());
                }
            }
        });
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
        moveTo(0);
    }

    /**
     * There is no bounds check, so index must be below the list's size. On an empty list the text
     * is cleared but the index is still stored.
     */
    public void moveTo(int index) {
        curIndex = index;
        setText(dataList.isEmpty() ? "" : dataList.get(index));
    }

    public int getCurIndex() {
        return curIndex;
    }
}
