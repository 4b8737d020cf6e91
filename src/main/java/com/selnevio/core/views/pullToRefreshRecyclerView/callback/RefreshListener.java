package com.selnevio.core.views.pullToRefreshRecyclerView.callback;

/**
 * Loads a list again from the start or its next page.
 */
public interface RefreshListener {
    void onRefresh();

    void onLoadMore();
}
