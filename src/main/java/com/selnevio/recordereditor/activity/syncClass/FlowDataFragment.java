/*
 * Shows a growing list of rolling class data, fetched page by page through
 * NoteManager.pollRollingData. Pull-to-refresh reloads page 0, scrolling to the end loads the next
 * page, and a 30-second timer polls for more while the fragment is visible. Rows build up in
 * dataArray, which SyncItemAdapter renders directly, and every load goes through loadData, where
 * the loading flag allows one request at a time. The timer thread only posts to handler, which
 * works out the next page from the row count. The host Listener supplies the class code through
 * saveState, receives the row count and the selected rows, and must be set before the view is
 * created.
 */
package com.selnevio.recordereditor.activity.syncClass;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.pullToRefreshRecyclerView.LoadMoreFooter2;
import com.selnevio.core.views.pullToRefreshRecyclerView.PullToRefreshRecyclerView;
import com.selnevio.core.views.pullToRefreshRecyclerView.callback.RefreshListener;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.syncClass.SyncManageFragment.Listener;
import com.selnevio.recordereditor.activity.syncClass.adapter.SyncItemAdapter;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FlowDataFragment extends Fragment {

    private View rootView;
    private PullToRefreshRecyclerView listView;
    private RefreshListener refreshListener;
    private SyncItemAdapter adapter;
    /**
     * Rows per page; used both as the list's load-more count and in handler's page arithmetic.
     */
    private static int pageSize = 20;
    /**
     * Zero-based page to request next. onLoadMore increments it before loading, and loadData steps
     * it back when a load-more is dropped, fails or returns no rows, so the same page is tried
     * again later.
     */
    private int pageNumber = 0;
    private NoteManager noteApi;
    private Listener callback;
    /**
     * Only reset to false when the fragment is hidden; setUserVisibleHint checks it before
     * restarting the timer.
     */
    private boolean loaded = false;
    /**
     * The same JSONArray instance is handed to the adapter, so it is cleared and refilled in
     * place, never replaced.
     */
    private JSONArray dataArray = new JSONArray();
    /**
     * Positions into dataArray of the rows the user has ticked; they become meaningless once the
     * rows are replaced.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private Timer refreshTimer;
    private TimerTask refreshTask;

    /**
     * Cancels any existing timer first, so at most one timer runs. The task itself only posts
     * message 1 to handler, so loadData and the view updates run on the handler's looper thread,
     * not on the timer thread.
     */
    private void startAutoRefresh() {
        stopAutoRefresh();
        // Always null after stopAutoRefresh, so a fresh Timer is built on every call. The first
        // tick comes 30 s after start, then every 30 s.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);

                }
            };
            refreshTimer.schedule(refreshTask, 30 * 1000, 30 * 1000);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both references are dropped and
     * startAutoRefresh creates new ones.
     */
    private void stopAutoRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView; then rootView is null and onCreateView starts
        // the timer itself. Hiding the fragment stops polling.
        if (rootView != null && !loaded && isVisibleToUser) {
            startAutoRefresh();
        } else if (!isVisibleToUser) {
            loaded = false;

            stopAutoRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept and returned on later calls, so the list, adapter and rows
        // survive; no reload or timer restart happens on that path.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_flow_data, container, false);
        listView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.scroll_data_list);
        setupList();
        pageNumber = 0;
        loadData(true);
        startAutoRefresh();
        return rootView;
    }

    /**
     * Set while a pollRollingData request is in flight; a second loadData in that time is dropped.
     */
    private boolean loading = false;
    /**
     * Set by handler just before its loadData call and consumed on entry there, so only
     * timer-driven loads count as polls.
     */
    private boolean polling = false;

    /**
     * Does nothing unless callback is set and its saveState bundle is non-null. The class code is
     * helperPass when non-empty, else codeStr; userType defaults to 0 if absent.
     */
    private void loadData(final boolean isPullRefresh) {
        // Captured into a final local for the response callback, then reset, so a later user
        // load-more is not treated as a poll.
        final boolean isPoll = polling;
        polling = false;
        if (callback != null) {
            Bundle bundle = callback.saveState();

            if (bundle != null) {
                String helpCode = bundle.getString("helperPass");
                String classCode = bundle.getString("codeStr");
                int userType = bundle.getInt("userType");
                String result_code;

                if (TextUtils.isEmpty(helpCode)) {
                    result_code = classCode;
                } else {
                    result_code = helpCode;
                }

                if (loading) {
                    // A load-more already incremented pageNumber, so the increment is undone;
                    // otherwise that page would be skipped.
                    if (!isPullRefresh) {
                        pageNumber--;
                    }

                    return;
                }
                loading = true;


                noteApi.pollRollingData(userType, pageNumber, 3, result_code, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onFailure(String response) {
                        // Ends both the refresh spinner and the load-more footer so the list
                        // accepts gestures again, and releases the loading guard.
                        if (!isPullRefresh) {
                            pageNumber--;
                        }
                        listView.refreshComplete();
                        listView.loadMoreComplete();
                        loading = false;
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        boolean canContinue = true;
                        if (object != null) {
                            JSONArray array = object.getJSONArray("data");
                            if (array != null && array.size() > 0) {
                                // A pull refresh replaces all rows and clears the selection,
                                // because the old positions would point at different rows.
                                if (isPullRefresh) {
                                    selectedPositions.clear();
                                    dataArray.clear();
                                    dataArray.addAll(array);
                                } else {
                                    dataArray.addAll(array);
                                }
                            } else if (!isPullRefresh) {
                                pageNumber--;
                                if (!isPoll) {
                                    canContinue = false;
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), "已经是最后一行！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            listView.refreshComplete();
                            listView.loadMoreComplete();
                            listView.setLoadMoreState(canContinue, false);
                            listView.setEnabled(true);
                            // Jumps to the last row so freshly appended rows come into view.
                            listView.scrollToPosition(dataArray.size() - 1);
                            loading = false;

                            // Tells the host how many rows are loaded, under flowDataOffset.
                            Bundle bundle = new Bundle();
                            bundle.putInt("flowDataOffset", dataArray.size());
                            callback.onSyncStateChanged(bundle);
                        }
                    }
                });
            }
        }
    }

    /**
     * Wires the gestures to loadData: refresh resets to page 0 and replaces rows, load-more
     * advances one page and appends. Both paths go through refreshListener.
     */
    private void setupList() {
        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 0;
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                pageNumber++;
                loadData(false);
            }
        };
        // The logged-in user id from shared preferences, or an empty string when none is stored,
        // is passed to the adapter.
        String userId = getActivity().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).getString("login_user_id", "");
        adapter = new SyncItemAdapter(getActivity(), dataArray, userId, new SyncItemAdapter.ItemCheckListener() {
            @Override
            public void onSelectionChanged(boolean isSelect, int position) {
                if (isSelect) {
                    selectedPositions.add(position);
                } else {
                    selectedPositions.remove(position);
                }
                JSONObject object = dataArray.getJSONObject(position);
                JSONObject object1 = object.getJSONObject("data");
                object1.put("isSeleced", isSelect);
                object.put("data", object1);
                dataArray.set(position, object);
                adapter.notifyItemChanged(position);
                Iterator iterator = selectedPositions.iterator();
                List<VoiceNoteItem> items = new ArrayList<>();

                if (selectedPositions != null) {
                    while (iterator.hasNext()) {
                        int p = (int) iterator.next();
                        JSONObject object2 = dataArray.getJSONObject(p);
                        JSONObject object3 = object2.getJSONObject("data");
                        VoiceNoteItem manageItem = JSONObject.parseObject(object3.toJSONString(), VoiceNoteItem.class);


                        items.add(manageItem);
                    }

                }
                callback.onNotesLoaded(items);
            }
        });
        LoadMoreFooter2 loadMoreFooter = new LoadMoreFooter2(getActivity(), listView.getRecyclerView());
        loadMoreFooter.setLoadingText(getResources().getString(R.string.loading));
        loadMoreFooter.setFooterHeight(100);
        listView.setLoadMoreCount(pageSize);
        listView.setLoadMoreFooter(loadMoreFooter);
        listView.setSwipeEnable(true);


        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(manager);
        listView.setRefreshListListener(this.refreshListener);
        listView.setPagingableListener(new PullToRefreshRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }
        });

        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 0;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });


        listView.setEmptyView(View.inflate(getActivity(), R.layout.no_data_tip_layout, null));
        listView.setLoadmoreString(getResources().getString(R.string.loading));

        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteApi = new NoteManager(getActivity());
    }

    @Override
    public void onDestroy() {
        stopAutoRefresh();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Must be called before onCreateView, since the first loadData and every selection change go
     * through this listener.
     */
    public void setCallback(Listener callback) {
        this.callback = callback;

    }

    // periodic poll: request the page following the rows already loaded, or reload from the start
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dataArray != null && dataArray.size() > 0) {
                // Counts the pages already filled, then asks for the next one. With 40 rows: 40 %
                // 20 == 0 gives 40 / 20 - 1 = 1, then ++ gives page 2. With 45 rows: 45 / 20 = 2,
                // then ++ gives page 3.
                if (dataArray.size() % pageSize == 0) {
                    pageNumber = dataArray.size() / pageSize - 1;
                } else {
                    pageNumber = dataArray.size() / pageSize;
                }
                pageNumber++;

                // Marks the load as a poll, so an empty page neither shows the toast nor disables
                // load-more.
                polling = true;
                loadData(false);
            } else {
                // With no rows yet, the poll becomes a full reload from page 0.
                pageNumber = 0;
                loadData(true);
            }
        }
    };


}
