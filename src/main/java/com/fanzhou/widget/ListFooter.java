package com.fanzhou.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The footer of a list: "loading more" while more is loaded, nothing when loading is off.
 */
public class ListFooter extends TextView {

    private boolean loadEnable;

    public ListFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setLoadEnable(false);
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        setText(loadEnable ? "正在加载…" : "");
    }

    public void finishLoad() {
        setText("");
    }
}
