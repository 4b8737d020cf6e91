/*
 * A footer view that a SwipeRecyclerView drives through its LoadMoreView callbacks. onLoading sets
 * the loading flag and shows the footer, onLoadFinish clears that flag and records whether more
 * pages exist, and onLoadError clears the flag and shows the error text. A tap calls the stored
 * listener only when more pages exist and no load is running, so taps during a load or after the
 * last page do nothing. The listener comes from setLoadMoreListener or onWaitToLoadMore, whichever
 * ran last.
 */
package com.elnoren.mobile.app;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * The footer under a list that loads page by page: it says whether more is loading, can be
 * loaded (a tap loads it) or all is shown.
 */
public class LoadMoreFooter extends LinearLayout implements SwipeRecyclerView.LoadMoreView {

    private final TextView textView;
    private SwipeRecyclerView.LoadMoreListener loadMoreListener;
    private boolean loading;
    /**
     * Starts false, so taps do nothing until an onLoadFinish call has reported more pages.
     */
    private boolean hasMore;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        // 12dp converted to pixels and truncated by the int cast; density 2.0 gives 24 px and
        // density 1.5 gives 18 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            // Checking loading here keeps repeated taps from starting a second load while one is
            // still running.
            if (hasMore && !loading && loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        });
    }

    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void showFooter() {
        setVisibility(VISIBLE);
    }

    public void hideFooter() {
        setVisibility(GONE);
    }

    public void showLoading() {
        onLoading();
    }

    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        onLoadFinish(dataEmpty, hasMore);
    }

    @Override
    public void onLoading() {
        loading = true;
        showFooter();
        textView.setText("正在加载…");
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        // The footer stays visible; only its text changes between the two end states.
        textView.setText(hasMore ? "点击加载更多" : "没有更多了");
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        // hasMore keeps the value from the last finish, so a tap after an error retries only if
        // that finish reported more pages.
        loading = false;
        textView.setText(errorMessage);
    }
}
