/*
 * Keeps one scroll listener of its own on the list and forwards every scroll event to the listener
 * a caller sets, so an outside listener cannot displace the end-of-list check. A next page is
 * requested only while loading is enabled, more data is flagged and a listener is set. The footer
 * is shown under the same two flags. hasMoreData starts false, so nothing loads and the footer
 * stays hidden until setHasMoreData(true) is called.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A list that asks for its next page when a scroll stops at the end or its footer is tapped,
 * while more data is said to be there.
 */
public class PullToRefreshAndLoadListView extends ListView {

    public interface OnLoadNextPageListener {
        void onLoadNextPage();
    }

    private OnLoadNextPageListener loadNextPageListener;
    private OnScrollListener outerScrollListener;
    private boolean loadMoreEnabled = true;
    private boolean hasMoreData;
    private final TextView footer;

    public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setText(R.string.load_more);
        footer.setPadding(0, 24, 0, 24);
        footer.setGravity(android.view.Gravity.CENTER);
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
        // The footer is added as not selectable, so a tap on it runs only its own click listener
        // and is not an item click.
        addFooterView(footer, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
                // getCount counts the footer too, so this fires when a scroll settles with the
                // footer's position visible.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * No loading state is kept here: every idle stop at the end and every footer tap calls the
     * listener again while the flags allow it.
     */
    private void loadNextPage() {
        if (loadMoreEnabled && hasMoreData && loadNextPageListener != null) {
            loadNextPageListener.onLoadNextPage();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The listener is stored instead of passed to super, because super would replace the
        // internal listener.
        outerScrollListener = l;
    }

    public void setLoadNextPageListener(OnLoadNextPageListener loadNextPageListener) {
        this.loadNextPageListener = loadNextPageListener;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        footer.setVisibility(loadMoreEnabled && hasMoreData ? VISIBLE : GONE);
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        footer.setVisibility(loadMoreEnabled && hasMoreData ? VISIBLE : GONE);
    }

    public void onRefreshComplete() {
    }
}
