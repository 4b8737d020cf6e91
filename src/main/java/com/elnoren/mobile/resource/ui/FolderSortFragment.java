/*
 * Shows the resources of one folder in a drag-sortable list and, when confirmed, writes new order
 * values for the rows that moved. The folder id comes from the hosting activity's intent extras.
 * loadResources fills two lists with the same results: items, which drops rearrange, and
 * originalItems, which keeps the load order. saveOrder compares the two position by position on a
 * background task, and each moved row takes the order value of the row that first sat at its new
 * position. The activity then finishes with RESULT_OK, or finishes with no result if nothing was
 * dragged.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceLoader;
import com.elnoren.mobile.resource.dao.ResourceOrderDao;
import com.elnoren.mobile.rss.data.RssTimestampStore;
import com.elnoren.study.account.model.Account;
import com.fanzhou.task.SimpleAsyncTask;
import com.fanzhou.task.TaskListener;
import com.fanzhou.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入该界面需要的参数：
 * getIntent().getExtras().putLong("folderId", folderId);
 */
public class FolderSortFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private DragSortListView listView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private View waitView;

    /**
     * Stays -1 when the extras are absent or lack the key, and is passed to the loader as it is.
     */
    private long folderId = -1;

    private List<Resource> items;
    private List<Resource> originalItems;

    private SortableResourceAdapter adapter;

    /**
     * Set by any drop that changes position and never reset, so dragging a row away and back still
     * counts as a change.
     */
    private boolean orderChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing fragment view is reused, and initViews runs only on a fresh inflate so
        // listeners are not bound twice.
        rootView = getView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.folder_sort_layout, null);
            initViews(rootView);
        }
        // A reused view must be detached from its previous parent before it is returned, because a
        // view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        listView = (DragSortListView) rootView.findViewById(R.id.listView);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        waitView = rootView.findViewById(R.id.vsWait);

        titleView.setText("收藏排序");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("完成");
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        items = new ArrayList<>();
        originalItems = new ArrayList<>();
        adapter = new SortableResourceAdapter(getActivity(), items);
        adapter.setSortMode(true);
        listView.setAdapter(adapter);

        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from == to) {
                    return;
                }
                orderChanged = true;
                // Removing first and then inserting at the target gives the final order; for A,B,C
                // dropped from 0 to 2, removal leaves B,C and the insert at 2 gives B,C,A.
                Resource item = items.remove(from);
                items.add(to, item);
                adapter.notifyDataSetChanged();
            }
        });

        // The folder id is read from the activity's intent, not from fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            folderId = bundle.getLong("folderId", -1);
        }

        // Runs after the adapter and lists exist, because the load callback writes into both.
        loadResources();
    }

    private void loadResources() {
        ResourceLoader.getInstance(getActivity()).loadResources(getActivity(), folderId, new ResourceLoader.ResourceLoadCallback() {
            @Override
            public void onStart() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded(long puid, List<Resource> results, Account account) {
                waitView.setVisibility(View.GONE);
                // Both lists take the same results, so they start aligned by position, which
                // saveOrder depends on. Neither list is cleared first.
                items.addAll(results);
                originalItems.addAll(results);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.equals(leftButton)) {
            getActivity().finish();
        } else if (view.equals(rightButton)) {
            if (orderChanged) {
                saveOrder();
            } else {
                getActivity().finish();
            }
        }
    }

    private void saveOrder() {
        SimpleAsyncTask task = new SimpleAsyncTask();
        task.setBackgroundWork(new SimpleAsyncTask.BackgroundWork() {
            @Override
            public void doWork() {
                // 位置发生变化的条目取用原先该位置条目的顺序值
                for (int i = 0; i < items.size(); i++) {
                    Resource item = items.get(i);
                    Resource originItem = originalItems.get(i);
                    if (!StringUtils3.isEqual(item.getKey(), originItem.getKey())) {
                        int order = originItem.getOrder();
                        if (ResourceOrderDao.getInstance(getActivity()).updateOrder(item, order)) {
                            RssTimestampStore.saveTimestamp(getActivity(), System.currentTimeMillis());
                        }
                    }
                }
            }
        });
        task.setTaskListener(new TaskListener() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object o) {
                waitView.setVisibility(View.GONE);
                // RESULT_OK is set only on this save path; the unchanged and back-button paths
                // finish without it.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        task.executeTask(new Void[0]);
    }

}
