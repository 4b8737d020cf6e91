/*
 * Shows a pull-to-refresh, load-more list of note resources for the logged-in user, whose id is
 * read from shared preferences. Swipe refresh resets pageIndex to 0 and load-more increments it.
 * Both then go through refreshListener into loadNotes, which posts the user id, pageIndex and
 * PAGE_SIZE to the note search endpoint. On failure a load-more rolls pageIndex back, both list
 * spinners are stopped and a network error toast is shown. On success an empty body produces a
 * toast.
 */
package com.selnevio.recordereditor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.core.views.pullToRefreshRecyclerView.ItemDividerDecoration;
import com.selnevio.core.views.pullToRefreshRecyclerView.LoadMoreFooter2;
import com.selnevio.core.views.pullToRefreshRecyclerView.PullToRefreshRecyclerView;
import com.selnevio.core.views.pullToRefreshRecyclerView.callback.RefreshListener;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpRequest;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.PullRefreshAdapter;
import com.selnevio.recordereditor.entity.NoteResource;
import com.selnevio.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/recordereditor/activity/NoteResourceActivity")
public class NoteResourceActivity extends BaseActivity {
    private SharedPreferences prefs;
    private String TAG = "NoteResourceActivity";
    private PullToRefreshRecyclerView listView;
    private RefreshListener refreshListener;
    private List<NoteResource> resourceList = new ArrayList<NoteResource>();
    private List<NoteResource> selectedList = new ArrayList<NoteResource>();
    private PullRefreshAdapter adapter;
    private ItemDividerDecoration itemDecoration;
    /**
     * Zero-based page number sent as "index"; it is changed only by the refresh and load-more
     * listeners and by the rollback on error.
     */
    protected int pageIndex = 0;
    private String userId;
    /**
     * Sent as "limit" and also given to the list as its load-more count.
     */
    public static final int PAGE_SIZE = 20;// 新笔记每页获取数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_rs_select_layout);
        prefs = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
        // Falls back to an empty user id when no login id is stored.
        userId = prefs.getString("login_user_id", "");

        findViewById(R.id.note_select_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.note_select_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        initViews();
        loadNotes(true);
    }

    private void initViews() {
        listView = (PullToRefreshRecyclerView) findViewById(R.id.source_list);
        refreshListener = new RefreshListener() {

            @Override
            public void onRefresh() {

                loadNotes(true);
            }

            @Override
            public void onLoadMore() {
                loadNotes(false);
            }
        };
        // The adapter is constructed over selectedList.
        adapter = new PullRefreshAdapter(this, selectedList);
        LoadMoreFooter2 footer = new LoadMoreFooter2(this, listView.getRecyclerView());
        footer.setLoadingText(getResources().getString(R.string.note_resource_loading));
        footer.setMaxCount(100);
        listView.setLoadMoreCount(PAGE_SIZE);
        listView.setLoadMoreFooter(footer);

        listView.initLayout();
        listView.setSwipeEnable(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setRefreshListListener(refreshListener);
        // pageIndex is incremented before loadNotes reads it, so the request asks for the next
        // page; for example after the first page (index 0), scrolling to the end sends index 1.
        listView.setPagingableListener(new PullToRefreshRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                pageIndex++;
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }
        });
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging from the first page.
                pageIndex = 0;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        itemDecoration = new ItemDividerDecoration(this, 1);
        listView.getRecyclerView().addItemDecoration(itemDecoration);
        listView.setEmptyView(View.inflate(this, R.layout.no_data_tip_layout, null));
        listView.setLoadmoreString(getResources().getString(R.string.note_resource_loading));
        listView.setAdapter(adapter);
    }

    /**
     * 获取笔记接口
     */
    private void loadNotes(final boolean isAll) {
        String newnoteurl = "http://notes.example/newnote/compoundsearch";
        HttpRequest request = new HttpRequest(newnoteurl);
        request.addParameter("userid", userId);
        request.addParameter("index", Integer.valueOf(pageIndex));
        request.addParameter("limit", Integer.valueOf(PAGE_SIZE));
        Log.i(TAG, request.toString());

        x.http().post(request, new Callback.RequestCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, ex.toString());
                // Undoes the load-more increment so the same page is requested again next time; a
                // failed refresh leaves pageIndex at 0.
                if (!isAll && pageIndex > 0) {
                    pageIndex--;
                }
                // Both completion calls are made, so whichever spinner is active stops.
                listView.refreshComplete();
                listView.loadMoreComplete();
                Toast.makeText(com.selnevio.recordereditor.activity.NoteResourceActivity.this,
                        getString(R.string.exception_network_error), Toast.LENGTH_SHORT)
                        .show();

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                handleResult(result);

            }

            public void handleResult(String result) {

                // An empty response gets a visible message.
                if (ObjectUtils.isEmpty(result)) {
                    Toast.makeText(com.selnevio.recordereditor.activity.NoteResourceActivity.this,
                            getString(R.string.note_resource_data_null), Toast.LENGTH_SHORT)
                            .show();

                }

            }

        });

    }
}
