package com.fanzhou.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The footer of a list: "loading more" while more is loaded, nothing when loading is off. Status 0
 * more to load, 1 loading, 2 nothing more.
 */
public class ListFooter extends TextView {

    private boolean loadEnable;
    private int status;
    private OnLoadMoreListener onLoadMoreListener;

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

    /** Everything is loaded: nothing more is asked for. */
    public void loadComplete() {
        status = 2;
        finishLoad();
    }

    public int getStatus() {
        return status;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void showLoadMore() {
        status = 0;
        setText(loadEnable ? "正在加载…" : "");
    }

    public void showNoMore() {
        status = 2;
        setText(loadEnable ? "没有更多了" : "");
    }

    /**
     * Asks the listener for more once, while loading is on and more is left.
     */
    public void startLoad() {
        if (loadEnable && status == 0 && onLoadMoreListener != null) {
            status = 1;
            onLoadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
