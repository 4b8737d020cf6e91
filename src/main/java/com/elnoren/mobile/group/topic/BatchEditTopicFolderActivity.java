/*
 * Lets the user reorder, move and delete the sub-folders shown inside one topic folder of a group.
 * onCreate reads the group and folder from the intent, builds the list, attaches drag support and
 * starts a loader that fetches the folder list. That result and the later sort request both return
 * through FolderLoaderCallbacks, which splits them by loader id. Selection lives in
 * selectedFolders and drives the move and delete buttons; a successful move or delete clears the
 * selection, reloads the list and notifies FolderManager. Dragging reorders folders in place, and
 * the Done button posts the new order.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.api.GroupApi;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.SortTopicFolderBean;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.module.DragTouchCallback;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

public class BatchEditTopicFolderActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, DataLoader.OnCompleteListener {
    /**
     * Loader ids for the folder-list fetch and the sort request. Both share FolderLoaderCallbacks
     * and onCompleteInBackground, which branch on these values.
     */
    private static final int LOAD_FOLDERS_ID = 240;
    private static final int SORT_REQUEST_ID = 241;

    /**
     * Activity request code for the folder picker that moveSelected starts. It equals
     * LOAD_FOLDERS_ID, but loader ids and activity request codes are separate namespaces, so the
     * two never collide.
     */
    private static final int FOLDER_SELECT_REQUEST_CODE = 240;

    private Button backButton;
    private Button secondLeftButton;
    private Button rightButton;
    private TextView titleView;
    private Button moveButton;
    private Button deleteButton;
    private RecyclerView recyclerView;
    private View loadingView;
    private View reloadView;
    private View splitLine;

    private TopicFolder currentFolder;
    private Group group;
    private CourseGroupClassItem courseGroupClassItem;
    private ItemTouchHelper itemTouchHelper;
    private DragTouchCallback dragCallback;
    private FolderListAdapter adapter;
    /**
     * Backing list of the adapter, shared by reference. onLoadResult refills it and the drag
     * listener swaps its entries, so its order at any moment is what saveSortOrder sends.
     */
    private List<TopicFolder> folders = new ArrayList<>();
    /**
     * Current selection. It is kept as an ArrayList because it is handed to
     * FolderManager.startMoveFolder, and it is cleared after a successful move or delete.
     */
    private ArrayList<TopicFolder> selectedFolders = new ArrayList<>();

    /**
     * Set only after a successful move or delete and consumed by the next load in finishIfEmptied.
     * An empty list therefore closes the screen only when this screen's own action emptied it.
     */
    private boolean folderChanged = false;
    private FolderManager.FolderChangeListener folderListener = new FolderManager.FolderChangeListener() {
        @Override
        public void onFolderDeleted(TopicFolder folder) {
            // Reloads only when the deleted folder has the same id as the folder being edited.
            // Events for other folders, and events that arrive while the activity is finishing,
            // are ignored.
            if (folder != null && !BatchEditTopicFolderActivity.this.isFinishing()) {
                if (currentFolder != null && folder.getId() == currentFolder.getId()) {
                    loadFolders();
                }
            }
        }

        @Override
        public void onFolderMoved(TopicFolder target, TopicFolder oldLocation, TopicFolder newLocation) {

        }
    };

    private FolderListAdapter.FolderAdapterListener adapterListener = new FolderListAdapter.FolderAdapterListener() {
        @Override
        public void onStartDrag(FolderListAdapter.FolderViewHolder holder) {
            itemTouchHelper.startDrag(holder);
        }

        @Override
        public boolean canSelect(TopicFolder folder) {
            // Reports whether the row is already in the selection, matched by uuid through
            // isSelected.
            if (folder == null) {
                return false;
            }
            return isSelected(folder);
        }

        @Override
        public void onSelectChanged(TopicFolder folder, boolean selected) {
            if (folder == null) {
                return;
            }
            if (selected) {
                // Appended without a duplicate check. deselectFolder removes only the first
                // matching entry.
                selectedFolders.add(folder);
            } else {
                deselectFolder(folder);
            }
            // Recolours move and delete after every change, so they look active exactly while the
            // selection is non-empty.
            updateButtonStates();
        }
    };

    private DragTouchCallback.DragListener dragListener = new DragTouchCallback.DragListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Returning true without touching the list keeps a hover over the same row from
            // revealing the Done button.
            if (fromPosition == toPosition) {
                return true;
            }
            // Revealing the Done button is the only route to saveSortOrder, so the order is posted
            // only after at least one real move.
            rightButton.setVisibility(View.VISIBLE);
            adapter.notifyItemMoved(fromPosition, toPosition);
            // The backing list is swapped to follow the adapter's move. A swap matches
            // notifyItemMoved when the positions are adjacent, e.g. 1 and 2.
            Collections.swap(folders, fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchedit_topicfolder);
        // Without usable extras there is nothing to load, so the screen closes before any view is
        // set up.
        if (!parseArguments()) {
            finish();
            return;
        }
        initViews();
        bindListeners();
        loadFolders();
    }

    /**
     * Returns false when there are no extras or no "group". The folder falls back to
     * FolderManager's current folder and may still be null, in which case loadFolders asks for
     * folder "0". courseGroupClassInfo is optional and is only passed on to the move picker.
     */
    private boolean parseArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        currentFolder = bundle.getParcelable("folder");
        group = bundle.getParcelable("group");
        courseGroupClassItem = bundle.getParcelable("courseGroupClassInfo");
        if (group == null) {
            return false;
        }
        if (currentFolder == null) {
            currentFolder = FolderManager.getInstance().getCurrentFolder();
        }
        return true;
    }

    private void initViews() {
        backButton = findViewById(R.id.btnLeft);
        secondLeftButton = findViewById(R.id.btnLeft2);
        secondLeftButton.setVisibility(View.GONE);
        deleteButton = findViewById(R.id.btn_delete);
        moveButton = findViewById(R.id.btn_move);
        splitLine = findViewById(R.id.split_line);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setVisibility(View.GONE);
        // The right title-bar button acts as Done for the sort order. It stays hidden until a drag
        // actually moves a row.
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        recyclerView = findViewById(R.id.rvTopicFolder);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadingView = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.batch_editing));
        // The adapter wraps the same folders object, so later clear/addAll calls and swaps need
        // only a notify call to show up.
        adapter = new FolderListAdapter(folders);
        adapter.setAdapterListener(adapterListener);
        recyclerView.setAdapter(adapter);
        // Starts the buttons in their greyed state because nothing is selected yet.
        updateButtonStates();

    }

    private void bindListeners() {
        ButtonClickListener listener = new ButtonClickListener();
        backButton.setOnClickListener(listener);
        secondLeftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        reloadView.setOnClickListener(listener);
        moveButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
        // Dragging is driven by DragTouchCallback through dragListener. Adapter rows start a drag
        // by calling onStartDrag, which forwards to this helper.
        dragCallback = new DragTouchCallback(dragListener);
        dragCallback.setDragEnabled(true);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Registered here and removed in onDestroy. The listener reloads this screen when its
        // folder is reported deleted.
        FolderManager.getInstance().addFolderChangeListener(folderListener);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft2) {
                // the second left button is hidden and does nothing
            } else if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                saveSortOrder();
            } else if (id == R.id.viewReload) {
                loadFolders();
            } else if (id == R.id.btn_move) {
                moveSelected();
            } else if (id == R.id.btn_delete) {
                confirmDelete();
            }
        }
    }


    /**
     * Changes only colours. Clickability is toggled separately by enableActions and disableActions
     * around network calls, and moveSelected and confirmDelete also return early on an empty
     * selection.
     */
    private void updateButtonStates() {
        if (selectedFolders.isEmpty()) {
            moveButton.setTextColor(Color.parseColor("#999999"));
            moveButton.setBackgroundColor(0);
            deleteButton.setTextColor(Color.parseColor("#999999"));
            deleteButton.setBackgroundColor(0);
            splitLine.setBackgroundColor(Color.parseColor("#d9d9d9"));
        } else {
            moveButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(this.getResources().getColor(R.color.common_move));
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(this.getResources().getColor(R.color.common_delete));
            splitLine.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Matches by uuid only. Selected entries with an empty uuid never match, so a folder known
     * only by its id reads as unselected here.
     */
    private boolean isSelected(TopicFolder folder) {
        for (TopicFolder item : selectedFolders) {
            if (!StringUtils3.isEmpty(item.getFolder_uuid())) {
                if (StringUtils3.isEqual(folder.getFolder_uuid(), item.getFolder_uuid())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Removes the first entry with an equal uuid, or with an equal id when both uuids are empty.
     * The scan stops at the first null entry.
     */
    private void deselectFolder(TopicFolder folder) {
        for (int k = 0; k < selectedFolders.size(); k++) {
            TopicFolder item = selectedFolders.get(k);
            if (item == null) {
                break;
            }
            String uuid = folder.getFolder_uuid();
            if (StringUtils3.isEmpty(uuid)
                    ? StringUtils3.isEmpty(item.getFolder_uuid()) && item.getId() == folder.getId()
                    : StringUtils3.isEqual(item.getFolder_uuid(), uuid)) {
                selectedFolders.remove(k);
                break;
            }
        }
    }


    private void enableActions() {
        moveButton.setClickable(true);
        deleteButton.setClickable(true);
    }

    /**
     * Blocks a second move or delete while one request is in flight. The observers call
     * enableActions on any final outcome.
     */
    private void disableActions() {
        moveButton.setClickable(false);
        deleteButton.setClickable(false);
    }


    public void loadFolders() {
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // Destroying first makes initLoader build a fresh loader instead of reusing a finished
        // one, so every call fetches again.
        getSupportLoaderManager().destroyLoader(LOAD_FOLDERS_ID);
        Bundle bundle = new Bundle();
        // With no current folder the request asks for folder "0"; otherwise it uses the folder's
        // id as a string.
        String fid = currentFolder == null ? "0" : "" + currentFolder.getId();
        // group.getId() is converted with Integer.parseInt, which throws NumberFormatException if
        // the id is not numeric.
        bundle.putString(
                "apiUrl",
                ApiUrls.getTopicListUrl(
                        Integer.parseInt(group.getId()),
                        AccountManager.getInstance().getAccount().getUid(),
                        "",
                        0,
                        0,
                        1,
                        1,
                        fid,
                        ""
                )
        );
        getSupportLoaderManager().initLoader(LOAD_FOLDERS_ID, bundle, new FolderLoaderCallbacks());
    }


    /**
     * Deletion goes through a confirmation dialog. Only its positive button calls deleteSelected.
     */
    private void confirmDelete() {
        if (selectedFolders.isEmpty()) {
            return;
        }
        new ConfirmDialog(this)
                .setMessage(R.string.group_list_delete_folder_message)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    }
                }).show();
    }

    private void moveSelected() {
        if (selectedFolders.isEmpty()) {
            return;
        }
        // The picked destination comes back in onActivityResult under FOLDER_SELECT_REQUEST_CODE,
        // which then calls moveSelectedTo.
        FolderManager.startMoveFolder(this, currentFolder, group, selectedFolders, courseGroupClassItem, FOLDER_SELECT_REQUEST_CODE);
    }


    private void deleteSelected() {
        // buildSelectedIds appends the first entry without a check, so an empty list or a null
        // first entry is rejected here first.
        if (selectedFolders.isEmpty() || selectedFolders.get(0) == null) {
            return;
        }
        String ids = buildSelectedIds();
        loadingView.setVisibility(View.VISIBLE);
        NetworkClient.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody body) throws IOException {
                        return parseResult(body);
                    }

                    public Result parseResult(ResponseBody body) throws IOException {
                        Result result = new Result();
                        String json = body.string();
                        if (StringUtils3.isEmpty(json)) {
                            return result;
                        }
                        result.setRawData(json);
                        DataParser.parseResultStatus(BatchEditTopicFolderActivity.this, result);
                        return result;
                    }
                })
                .baseUrl("http://group.api.example/")
                .create(GroupApi.class)
                .deleteFolders(
                        AccountManager.getInstance().getAccount().getPuid(),
                        group.getBbsid(),
                        ids,
                        1
                )
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        // Loading states are skipped. The first final state, success or failure,
                        // re-enables the buttons and hides the progress view.
                        if (resource.isLoading()) {
                            return;
                        }
                        if (resource.isSuccessful()) {
                            enableActions();
                            loadingView.setVisibility(View.GONE);
                            Result result = resource.data;
                            // Status 1 marks a successful delete. The selection is cleared,
                            // folderChanged lets the following load close the screen if no folders
                            // remain, and FolderManager is notified about the current folder. The
                            // message is toasted whatever the status.
                            if (result.getStatus() == 1) {
                                selectedFolders.clear();
                                updateButtonStates();
                                folderChanged = true;
                                loadFolders();
                                FolderManager.getInstance().notifyFolderDeleted(currentFolder);
                            }
                            ToastUtil.showToast(BatchEditTopicFolderActivity.this, result.getMessage());
                        } else {
                            enableActions();
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
        // Runs right after the request is set up, so the buttons stay disabled until onChanged
        // sees a final state.
        disableActions();
    }


    /**
     * Called after every successful load. The flag is reset every time, so a later empty reload
     * that does not follow a move or delete keeps the screen open.
     */
    private void finishIfEmptied() {
        if (folderChanged && folders.isEmpty()) {
            finish();
        }
        folderChanged = false;
    }

    /**
     * Joins the selected ids with commas; e.g. ids 12, 7 and 30 give "12,7,30". The first entry is
     * read without a null check because callers ensure it is present, and later null entries are
     * skipped.
     */
    @NonNull
    private String buildSelectedIds() {
        StringBuilder idBuilder = new StringBuilder();
        idBuilder.append(selectedFolders.get(0).getId());
        for (int k = 1; k < selectedFolders.size(); k++) {
            TopicFolder item = selectedFolders.get(k);
            if (item == null) {
                continue;
            }
            idBuilder.append(",");
            idBuilder.append(item.getId());
        }
        return idBuilder.toString();
    }

    /**
     * Numbers folders from 1 in their current list order; e.g. three folders after a drag get sort
     * values 1, 2 and 3 from top to bottom. Each bean carries the uuid when one is present and
     * otherwise the numeric id. The JSON list is embedded in the sort URL, which a loader fetches
     * under SORT_REQUEST_ID.
     */
    private void saveSortOrder() {
        List<SortTopicFolderBean> beans = new ArrayList<>();
        int count = 1;
        for (TopicFolder folder : folders) {
            SortTopicFolderBean bean = new SortTopicFolderBean();
            String uuid = folder.getFolder_uuid();
            if (StringUtils3.isEmpty(uuid)) {
                bean.setId(folder.getId());
            } else {
                bean.setFolder_uuid(uuid);
            }
            bean.setSort(count++);
            beans.add(bean);
        }
        String json = JsonHelper.getInstance().toJson(beans);
        String url = ApiUrls.getSortFolderUrl(AccountManager.getInstance().getAccount().getPuid(), json);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        // handleLoadResult destroys this loader after each result, so a second tap on Done starts
        // a new request rather than reusing the old one.
        getSupportLoaderManager().initLoader(SORT_REQUEST_ID, bundle, new FolderLoaderCallbacks());
    }

    private class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            if (id == LOAD_FOLDERS_ID || id == SORT_REQUEST_ID) {
                loader = new DataLoader(BatchEditTopicFolderActivity.this, args);
                // For these ids, the activity's onCompleteInBackground parses the raw result.
                loader.setOnCompleteListener(BatchEditTopicFolderActivity.this);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            handleLoadResult(loader, data);
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            int id = loader.getId();
            // The loader is destroyed right after delivery so the same id can be started again
            // from scratch.
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOAD_FOLDERS_ID) {
                onLoadResult(result);
            } else if (id == SORT_REQUEST_ID) {
                // The sort request's result is handled by onDeleteResult.
                onDeleteResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * On status 1 the screen closes. FolderManager is told the current folder was deleted and
     * changed, and the message is toasted whatever the status.
     */
    private void onDeleteResult(Result result) {
        if (result.getStatus() == 1) {
            finish();
        }
        FolderManager.getInstance().notifyFolderDeleted(currentFolder);
        FolderManager.getInstance().notifyFolderChanged(currentFolder);
        ToastUtil.showToast(this, result.getMessage());
    }

    private void onLoadResult(Result result) {
        if (result.getStatus() == 1) {
            // The cast relies on onCompleteInBackground having parsed LOAD_FOLDERS_ID results as a
            // TopicList.
            TopicList list = (TopicList) result.getData();
            List<TopicFolder> newFolders = list.getFolder_list();
            // A null folder_list leaves the current rows unchanged. A non-null list, even an empty
            // one, replaces them.
            if (newFolders != null) {
                folders.clear();
                folders.addAll(newFolders);
                updateButtonStates();
                // If the list came back empty after a move or delete, the activity finishes here.
                finishIfEmptied();
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
            // A failed load shows the reload view, and clicking it calls loadFolders again.
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFinishing()) {
            return;
        }
        // The move runs only on a RESULT_OK reply to the folder picker that carries a
        // "selectFolder" extra. A cancel or missing data leaves the selection untouched.
        if (requestCode == FOLDER_SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            TopicFolder folder = data.getParcelableExtra("selectFolder");
            if (folder == null) {
                return;
            }
            moveSelectedTo(folder);
        }
    }

    /**
     * Sends the selected ids together with the destination folder's id. On status 1, both the
     * source and the destination are reported through notifyFolderDeleted. It uses the same parser
     * and button handling as deleteSelected.
     */
    private void moveSelectedTo(TopicFolder folder) {
        if (selectedFolders.isEmpty() || selectedFolders.get(0) == null) {
            return;
        }
        String ids = buildSelectedIds();
        loadingView.setVisibility(View.VISIBLE);
        NetworkClient.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody body) throws IOException {
                        return parseResult(body);
                    }

                    public Result parseResult(ResponseBody body) throws IOException {
                        Result result = new Result();
                        String json = body.string();
                        if (StringUtils3.isEmpty(json)) {
                            return result;
                        }
                        result.setRawData(json);
                        DataParser.parseResultStatus(BatchEditTopicFolderActivity.this, result);
                        return result;
                    }
                })
                .baseUrl("http://group.api.example/")
                .create(GroupApi.class)
                .moveFolders(
                        AccountManager.getInstance().getAccount().getPuid(),
                        group.getBbsid(),
                        ids,
                        folder.getId()
                )
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            return;
                        }
                        if (resource.isSuccessful()) {
                            enableActions();
                            loadingView.setVisibility(View.GONE);
                            Result result = resource.data;
                            if (result.getStatus() == 1) {
                                selectedFolders.clear();
                                updateButtonStates();
                                folderChanged = true;
                                loadFolders();
                                FolderManager.getInstance().notifyFolderDeleted(currentFolder);
                                FolderManager.getInstance().notifyFolderDeleted(folder);
                            }
                            ToastUtil.showToast(BatchEditTopicFolderActivity.this, result.getMessage());
                        } else {
                            enableActions();
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
        disableActions();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in bindListeners, so FolderManager stops calling into
        // this finished activity.
        FolderManager.getInstance().removeFolderChangeListener(folderListener);
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (id == LOAD_FOLDERS_ID) {
            DataParser.parseObject(context, result, TopicList.class);
        } else if (id == SORT_REQUEST_ID) {
            DataParser.parseResultStatus(context, result);
        }
    }

    /**
     * The caller's Bundle must carry "group", and may carry "folder" and "courseGroupClassInfo";
     * without "group", onCreate finishes immediately.
     */
    public static void start(Activity act, Bundle args) {
        Intent intent = new Intent(act, BatchEditTopicFolderActivity.class);
        intent.putExtras(args);
        act.startActivity(intent);
    }

}
