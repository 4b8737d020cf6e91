/*
 * Lets a teacher select, reorder by dragging, delete and move the resources of one course folder,
 * shown as a paged list. onCreate reads the intent extras, builds the views and requests page 1.
 * Each network request runs in a DataLoader under a fixed loader id, and ResultLoaderCallbacks
 * routes the finished result to the list, delete or save handler by that id. The loaded rows and
 * the current selection are both kept as lists that the adapter, the buttons and the handlers read
 * and change. resourcesChanged decides whether leaving the screen returns RESULT_OK.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.util.CollectionUtil;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 批量编辑资源
 */
public class TeacherBatchEditDataActivity extends BaseActivity implements View.OnClickListener, DragSortListView.DropListener {
    private static final String TAG = "TeacherBatchEditDataActivity";

    private View footerView;
    private TextView moveView;
    private TextView deleteView;
    private TextView emptyView;
    private TextView titleView;
    private Button rightButton;
    private Button leftButton;
    private Button selectAllButton;
    private ImageView rightImage;

    /**
     * Holds the list from the most recent page result only; handleListResult replaces it each
     * time.
     */
    private List<Resource> loadedResources = new ArrayList<>();
    /**
     * Backs the adapter in display order; drop reorders it in place and saveResourceOrder sends
     * its ids in that order.
     */
    private ArrayList<Resource> resources = new ArrayList<>();
    /**
     * The current selection, tested with contains and removed with remove, so matching follows
     * Resource.equals; it is an ArrayList so it can go into the move intent as a parcelable list
     * extra.
     */
    private ArrayList<Resource> selectedResources = new ArrayList<>();
    private TeacherResourceEditAdapter resourceAdapter;
    /**
     * Set only when a page arrives with exactly PAGE_SIZE items, and cleared before the next page
     * is requested so repeated scroll callbacks cannot start a second load.
     */
    private boolean hasMore;
    /**
     * Set after a successful delete or any RESULT_OK from a child screen; onBackPressed then
     * returns RESULT_OK.
     */
    private boolean resourcesChanged;
    /**
     * Guards refreshData against re-entry and tells handleListResult to replace the list instead
     * of appending; handleListResult clears it again.
     */
    private boolean refreshing;
    /**
     * 1-based page number; each scroll load advances it and refreshData resets it.
     */
    private int pageIndex = 1;
    /**
     * Size of the most recent page, 0 if it was empty or failed. Compared with PAGE_SIZE to decide whether another
     * page may exist.
     */
    private int lastPageSize = 0;

    /**
     * The three loader ids must differ, because dispatchResult picks the handler by id.
     */
    private static final int LOADER_ID_LIST = 4;
    private static final int LOADER_ID_DELETE = 1;
    private static final int LOADER_ID_SAVE = 3;
    private static final int PAGE_SIZE = 20;
    /**
     * Any RESULT_OK from the folder screen (3) or the move screen (2) leads to a refresh from page
     * 1.
     */
    public static final int REQUEST_FOLDER = 3;
    private static final int REQUEST_MOVE = 2;
    /**
     * The receiver matches this action ignoring case.
     */
    public static final String RESOURCE_CHANGE_ACTION = "com.elnoren.teachercourse.resource.change";

    private String courseId;
    private String courseName;
    private String currentFolderName;
    private String rootFolderId;
    private DragSortListView listView;

    /**
     * Connects the adapter's checkboxes to selectedResources, and every change updates the
     * select-all label and the move and delete buttons.
     */
    private TeacherResourceEditAdapter.SelectionListener selectionListener = new TeacherResourceEditAdapter.SelectionListener() {
        @Override
        public boolean isSelected(Resource resource) {
            return selectedResources.contains(resource);
        }

        @Override
        public void onSelectedChanged(boolean isChecked, Resource resource) {
            if (isChecked) {
                selectedResources.add(resource);
            } else {
                selectedResources.remove(resource);
            }
            refreshButtons();
        }
    };

    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils3.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equalsIgnoreCase(RESOURCE_CHANGE_ACTION)) {
                onResourceChanged();
            }
        }
    };
    /**
     * Runs on the loader's background thread before delivery. Only list results with raw data go
     * to DataParser.parseList3 as Resource objects, and any exception is swallowed, so the result
     * is delivered either way.
     */
    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(int id, Result result) {
            try {
                if (id == LOADER_ID_LIST && !StringUtils3.isEmpty(result.getRawData())) {
                    DataParser.parseList3(TeacherBatchEditDataActivity.this, result, Resource.class);
                }
            } catch (Exception ignored) {
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teacher_batch_edit_data);
        // Extras must be read before loadData builds the URL from courseId and rootFolderId, and
        // the views must exist before a result reaches the footer and the adapter.
        readIntentExtras();
        initViews();
        loadData();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        currentFolderName = intent.getStringExtra("currentFolderName");
        rootFolderId = intent.getStringExtra("rootId");
    }

    private void initViews() {
        listView = (DragSortListView) findViewById(R.id.listView);
        listView.setDragEnabled(true);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightImage = (ImageView) findViewById(R.id.ivRight);
        selectAllButton = (Button) findViewById(R.id.btnLeft2);
        rightButton = (Button) findViewById(R.id.btnRight2);
        titleView = (TextView) findViewById(R.id.tvTitle);
        emptyView = (TextView) findViewById(R.id.noDataTv);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        moveView = (TextView) findViewById(com.fanzhou.R.id.tvMove);

        titleView.setText(getResources().getString(R.string.batch_editing));
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getString(R.string.bookCollections_OK));
        selectAllButton.setVisibility(View.VISIBLE);

        resourceAdapter = new TeacherResourceEditAdapter(this, resources);
        resourceAdapter.setEditMode(true);
        listView.setAdapter(resourceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click only toggles the row's CheckBox, so the selection changes through
                // the same path as a direct tap; rows without a cb_selector view are ignored.
                CheckBox tvSelector = (CheckBox) view.findViewById(R.id.cb_selector);
                if (tvSelector == null) {
                    return;
                }
                tvSelector.setChecked(!tvSelector.isChecked());
            }
        });
        listView.setDropListener(this);
        resourceAdapter.setSelectionListener(selectionListener);
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());
        // Hidden until a full page shows more may follow.
        footerView.setVisibility(View.GONE);

        leftButton.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        moveView.setOnClickListener(this);
        // Move and delete start disabled because nothing is selected yet; updateActionButtons
        // turns them on and off later.
        deleteView.setClickable(false);
        moveView.setClickable(false);

        registerReceiver(changeReceiver, new IntentFilter(RESOURCE_CHANGE_ACTION));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer. For example, header plus 20 rows
                // plus footer is 22, so with 15 first and 7 visible (15 + 7 = 22) the end is
                // reached and page 2 is requested.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (hasMore) {
                        hasMore = false;
                        pageIndex++;
                        footerView.setVisibility(View.VISIBLE);
                        loadData();
                    }
                }
            }
        });
    }

    private void loadData() {
        // The old loader is destroyed first so initLoader builds a new one with the new args
        // instead of reusing the finished one.
        getLoaderManager().destroyLoader(LOADER_ID_LIST);
        Bundle args = new Bundle();
        String apiUrl = FanyaApiUrls.getCourseDataListUrl(courseId, rootFolderId, "", pageIndex);
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_ID_LIST, args, new ResultLoaderCallbacks());
    }

    public void refreshData() {
        // A refresh already running is not restarted; handleListResult clears the flag.
        if (refreshing) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_ID_LIST);
        Bundle args = new Bundle();
        refreshing = true;
        // Going back to page 1 while refreshing is true makes handleListResult clear the list
        // before adding the new page.
        pageIndex = 1;
        String apiUrl = FanyaApiUrls.getCourseDataListUrl(courseId, rootFolderId, "", pageIndex);
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_ID_LIST, args, new ResultLoaderCallbacks());
    }

    private void openMoveActivity() {
        Intent intent = new Intent(this, MoveCourseDataActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putParcelableArrayListExtra("selectResourceList", selectedResources);
        intent.putExtra("currentFolderName", currentFolderName);
        intent.putExtra("courseName", courseName);
        intent.putExtra("rootId", rootFolderId);
        // A blank rootFolderId sends -1. Otherwise the id is parsed as a long, so a non-numeric id
        // makes Long.parseLong throw.
        if (!StringUtils3.isBlank(rootFolderId)) {
            intent.putExtra("parentFolderId", Long.parseLong(rootFolderId));
        } else {
            intent.putExtra("parentFolderId", -1);
        }
        startActivityForResult(intent, REQUEST_MOVE);
    }

    /**
     * Joins the data ids of all loaded rows with commas in display order, for example rows 7, 3, 9
     * give "7,3,9"; an empty list gives "".
     */
    private String getAllDataIds() {
        StringBuilder dataIds = new StringBuilder();
        if (!CollectionUtil.isEmpty(resources)) {
            for (int i = 0; i < resources.size(); i++) {
                if (i == resources.size() - 1) {
                    dataIds.append(resources.get(i).getDataId());
                } else {
                    dataIds.append(resources.get(i).getDataId());
                    dataIds.append(",");
                }
            }
        }


        return dataIds.toString();
    }

    /**
     * Compares counts only. With 20 rows loaded and 20 selected it is true; after page 2 loads
     * there are 40 rows against 20 selected, so it becomes false and the label shows select-all
     * again.
     */
    private boolean isAllSelected() {
        return !selectedResources.isEmpty() && !resources.isEmpty() && selectedResources.size() == resources.size();
    }

    /**
     * With no rows, the select-all and OK buttons are hidden. Otherwise the select-all label
     * toggles between select-all and cancel.
     */
    private void refreshButtons() {
        if (CollectionUtil.isEmpty(resources)) {
            selectAllButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            if (isAllSelected()) {
                selectAllButton.setText(getResources().getString(com.fanzhou.R.string.public_cancel_select_all));
                selectAllButton.setTextColor(Color.parseColor("#0099FF"));
                selectAllButton.setVisibility(View.VISIBLE);
            } else {
                selectAllButton.setText(getResources().getString(com.fanzhou.R.string.public_select_all));
                selectAllButton.setTextColor(Color.parseColor("#0099FF"));
                selectAllButton.setVisibility(View.VISIBLE);
            }
        }

        updateActionButtons();
    }

    /**
     * Move and delete are enabled and coloured only while at least one resource is selected.
     */
    private void updateActionButtons() {
        if (CollectionUtil.isEmpty(selectedResources)) {
            moveView.setClickable(false);
            deleteView.setClickable(false);
            moveView.setTextColor(Color.parseColor("#666666"));
            deleteView.setTextColor(Color.parseColor("#666666"));
            moveView.setBackgroundColor(Color.parseColor("#F9F9F9"));
            deleteView.setBackgroundColor(Color.parseColor("#F9F9F9"));
        } else {
            moveView.setClickable(true);
            deleteView.setClickable(true);
            moveView.setTextColor(Color.WHITE);
            deleteView.setTextColor(Color.WHITE);
            moveView.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.color_commen_move));
            deleteView.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.color_commen_del));
        }
    }

    /**
     * Deletion starts only from the positive button; cancel just closes the dialog.
     */
    private void showDeleteConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(R.string.comment__delete_message);
        confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        confirmDialog.setPositiveButton(getResources().getString(com.fanzhou.R.string.common_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        });
        confirmDialog.show();
    }

    /**
     * Sends courseId and the comma-joined selected ids as form parameters, and any exception while
     * building the request is swallowed. dispatchResult destroys the loader when it finishes, so
     * the next delete makes a new request.
     */
    private void deleteSelected() {
        try {
            String apiUrl = FanyaApiUrls.getDeleteDataUrl();
            Bundle args = new Bundle();
            args.putSerializable("parameters", buildParams(courseId, getSelectedDataIds()));
            args.putString("apiUrl", apiUrl);
            getLoaderManager().initLoader(LOADER_ID_DELETE, args, new ResultLoaderCallbacks());
        } catch (Exception ignored) {
        }
    }

    /**
     * Same joining as getAllDataIds, but over the selection in the order it was made.
     */
    private String getSelectedDataIds() {
        StringBuilder dataIds = new StringBuilder();
        if (!CollectionUtil.isEmpty(selectedResources)) {
            for (int i = 0; i < selectedResources.size(); i++) {
                if (i == selectedResources.size() - 1) {
                    dataIds.append(selectedResources.get(i).getDataId());
                } else {
                    dataIds.append(selectedResources.get(i).getDataId());
                    dataIds.append(",");
                }
            }
        }


        return dataIds.toString();
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_editor_top_group_header, null);
        return headerView;
    }

    private View createFooterView() {
        // Kept in a field so paging can show and hide it later.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_load_more, null);
        return footerView;
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            onBackPressed();
        } else if (v == rightImage) {
            openFolderPicker();
        } else if (v == rightButton) {
            saveResourceOrder();
        } else if (v == deleteView) {
            showDeleteConfirm();
        } else if (v == moveView) {
            openMoveActivity();
        } else if (v == selectAllButton) {
            // Toggles the selection: if everything is selected it is cleared, otherwise it becomes
            // every loaded row. notifyDataSetChanged makes the rows read isSelected again.
            if (isAllSelected()) {
                selectedResources.clear();
                resourceAdapter.notifyDataSetChanged();
            } else {
                selectedResources.clear();
                selectedResources.addAll(resources);
                resourceAdapter.notifyDataSetChanged();
            }
            refreshButtons();
        }
    }

    private void openFolderPicker() {
        Intent intent = new Intent(this, TeacherDataFolderActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("rootId", rootFolderId);
        intent.putExtra("isFolder", true);
        intent.putExtra("courseName", courseName);
        startActivityForResult(intent, REQUEST_FOLDER);
    }

    /**
     * After a delete or a child screen's success, the caller gets RESULT_OK so it can reload.
     */
    @Override
    public void onBackPressed() {
        if (resourcesChanged) {
            finishWithResult();
        } else {
            finish();
        }
    }

    /**
     * Sends the ids of every row in their current order to the sort URL. handleMoveResult handles
     * the reply and finishes on success.
     */
    private void saveResourceOrder() {
        String apiUrl = FanyaApiUrls.getSortDataUrl(getAllDataIds());
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_ID_SAVE, args, new ResultLoaderCallbacks());
    }

    @NonNull
    private ArrayList<NameValuePair> buildParams(String courseId, String dataId) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("courseId", courseId));
        params.add(new BasicNameValuePair("dataId", dataId));
        return params;
    }

    /**
     * Dragging shows the OK button that saves the order and hides the folder image.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        rightButton.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.GONE);
        // The entry at from is moved to position to.
        Resource resource1 = resources.remove(from);
        resources.add(to, resource1);
        resourceAdapter.notifyDataSetChanged();
    }

    /**
     * A refresh replaces the list, while a scroll load appends the page. Status 1 is the only
     * status whose data is used.
     */
    private void handleListResult(Result result) {
        try {
            loadedResources.clear();
            lastPageSize = 0;
            if (refreshing) {
                resources.clear();
            }

            if (result.getStatus() == 1) {
                loadedResources = (List<Resource>) result.getData();
                if (!CollectionUtil.isEmpty(loadedResources)) {
                    lastPageSize = loadedResources.size();
                    resources.addAll(loadedResources);

                }

            }
            // For example, a page of 13 ends paging and hides the footer, and a page of 20 allows
            // one more load. A page larger than PAGE_SIZE matches neither branch and leaves
            // hasMore and the footer unchanged.
            if (lastPageSize < PAGE_SIZE) {
                hasMore = false;
                footerView.setVisibility(View.GONE);
            } else if (lastPageSize == PAGE_SIZE) {
                hasMore = true;
                footerView.setVisibility(View.VISIBLE);
            }
            refreshing = false;
            resourceAdapter.notifyDataSetChanged();
            refreshButtons();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only a JSON reply whose "result" is 1 shows the toast and removes the rows; any other reply
     * or a parse error changes nothing.
     */
    private void handleDeleteResult(String rawData) {
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }

        try {
            JSONObject root = new JSONObject(rawData);
            int result = root.getInt("result");
            if (result == 1) {
                ToastUtil.showToast(this, getString(R.string.resource_delete_success));
                removeSelectedResources();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles the reply from the save loader; a "result" of 1 closes the screen with RESULT_OK.
     */
    private void handleMoveResult(String rawData) {
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(rawData);
            int result = root.getInt("result");
            if (result == 1) {
                finishWithResult();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the deleted rows from the list using equals, marks the data changed and clears the
     * selection. Only the action buttons are updated, not the select-all label.
     */
    private void removeSelectedResources() {
        if (!CollectionUtil.isEmpty(resources)
                && !CollectionUtil.isEmpty(selectedResources)) {
            resourcesChanged = true;
            resources.removeAll(selectedResources);
            resourceAdapter.notifyDataSetChanged();
            selectedResources.clear();
        }
        updateActionButtons();
    }

    private void finishWithResult() {
        // An empty Intent is enough, because callers only check RESULT_OK.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initViews.
        unregisterReceiver(changeReceiver);
    }

    /**
     * Removes the selected rows when another screen broadcasts a change. The selection itself is
     * kept, so the action buttons stay enabled while it is non-empty.
     */
    private void onResourceChanged() {
        if (!CollectionUtil.isEmpty(resources)
                && !CollectionUtil.isEmpty(selectedResources)) {
            resources.removeAll(selectedResources);
            resourceAdapter.notifyDataSetChanged();
        }
        refreshButtons();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful child result marks the data changed. After a move, the moved rows are
        // removed locally and the selection is cleared before the reload from page 1 replaces the
        // list.
        if (resultCode == Activity.RESULT_OK) {
            resourcesChanged = true;
            if (requestCode == REQUEST_MOVE) {
                if (!CollectionUtil.isEmpty(resources)
                        && !CollectionUtil.isEmpty(selectedResources)) {
                    resources.removeAll(selectedResources);
                    selectedResources.clear();
                    resourceAdapter.notifyDataSetChanged();
                }
                refreshData();
            } else if (requestCode == REQUEST_FOLDER) {
                refreshData();
            }
        }
    }

    /**
     * Each request gets a new instance. onCreateLoader builds a DataLoader from the request's
     * args, which hold the apiUrl and optional parameters.
     */
    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(TeacherBatchEditDataActivity.this, args);
            dataLoader.setOnCompleteListener(completeListener);
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            dispatchResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void dispatchResult(Loader<Result> loader, Result result) {
            // The loader is destroyed before its result is handled, so the same id can be started
            // again with new args.
            getLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == LOADER_ID_LIST) {
                handleListResult(result);
            } else if (loader.getId() == LOADER_ID_DELETE) {
                handleDeleteResult(result.getRawData());
            } else if (loader.getId() == LOADER_ID_SAVE) {
                handleMoveResult(result.getRawData());
            }
        }
    }
}
