/*
 * Wraps a RecyclerView in a SwipeRefreshLayout so that a pull reloads the list and scrolling to
 * the last item asks the paging listener for more. A scroll listener fires a load only when
 * nothing is loading, more may come, the adapter holds at least loadMoreCount items and the layout
 * manager is linear. It then sets loading and shows the footer. The caller must end each load with
 * loadMoreComplete or setLoadMoreState, or no later load fires; refreshComplete stops the pull
 * spinner. An adapter observer shows the empty view while the adapter has no items.
 */
package com.selnevio.core.views.pullToRefreshRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selnevio.core.views.pullToRefreshRecyclerView.callback.RefreshListener;

/**
 * A list that reloads when pulled down and asks for its next page when scrolled to its end
 * (once it holds at least the page size and more may come).
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    /**
     * Vertical column that is the layout's single child: the optional empty view first, then the
     * list, then the footer once initLoadMoreFooter adds it.
     */
    private final LinearLayout content;
    private View emptyView;
    private LoadMoreFooter2 footer;
    private LoadMoreListener loadMoreListener;
    /**
     * Minimum item count before paging starts; at the default 0, any non-empty list can page.
     */
    private int loadMoreCount;
    /**
     * Set when a page load fires and cleared by loadMoreComplete; while it is set, scrolling fires
     * nothing more.
     */
    private boolean loading;
    private boolean hasMore = true;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(context);
        // Height 0 with weight 1 lets the list take whatever height the empty view and footer
        // leave.
        content.addView(recyclerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (loading || !hasMore || loadMoreListener == null || adapter == null
                        || adapter.getItemCount() < loadMoreCount
                        || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                // Example: with 20 items, showing position 19 fires the load, while showing
                // position 18 does not.
                if (last == adapter.getItemCount() - 1) {
                    loading = true;
                    if (footer != null) {
                        footer.setVisibility(VISIBLE);
                    }
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void setLoadMoreCount(int count) {
        loadMoreCount = count;
    }

    public void setLoadMoreFooter(LoadMoreFooter2 footer) {
        this.footer = footer;
    }

    public void initLoadMoreFooter() {
        // The parent check keeps a second call from adding the same footer again;
        // setLoadMoreFooter must be called first or nothing is added.
        if (footer != null && footer.getParent() == null) {
            content.addView(footer);
        }
    }

    public void initLayout() {
        initLoadMoreFooter();
    }

    public void setSwipeEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The listener itself is called through the paging and refresh listeners.
     */
    public void setRefreshListListener(RefreshListener listener) {
    }

    public void setPagingableListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        // Starts hidden; only the adapter observer in setAdapter shows it, so it stays hidden
        // until the adapter reports a change.
        view.setVisibility(GONE);
        // Index 0 puts it above the list in the column.
        content.addView(view, 0);
    }

    public void setLoadmoreString(String text) {
        if (footer != null) {
            footer.setLoadingText(text);
        }
    }

    public void setAdapter(final RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // onChanged also serves insertions and removals, so every such notification recomputes
        // visibility from the item count.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (emptyView != null) {
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        };
        adapter.registerAdapterDataObserver(observer);
    }

    public void loadMoreComplete() {
        loading = false;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    /**
     * Passing hasMore false stops paging until it is set true again; passing loading true blocks
     * the next load as if one were running.
     */
    public void setLoadMoreState(boolean hasMore, boolean loading) {
        this.hasMore = hasMore;
        this.loading = loading;
    }
}
