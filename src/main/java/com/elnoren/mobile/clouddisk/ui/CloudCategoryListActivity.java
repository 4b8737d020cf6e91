/*
 * Lists the files of one cloud-disk category (the type extra, such as image or doc) from a
 * personal or group cloud, and lets the user either manage them or pick some of them. In browse
 * mode (editMode 0) a tap opens a file's details and a swipe menu moves, renames or deletes it. In
 * select mode (editMode 1) a tap toggles a checkbox and the toolbar's right action returns the
 * picks. loadList and deleteFile build an API URL and start a DataLoader; DataCompleteListener
 * turns the raw JSON into the Result's status and data, and LoaderCallbackImpl.handleLoadResult
 * routes it by loader ID to onListResult or onDeleteResult. dataList backs the adapter,
 * selectedList holds the picks matched by resid, and pageNo tracks the next page to fetch.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.CloudDiskChangedEvent;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 云盘分类页面
 */
public class CloudCategoryListActivity extends BaseActivity {

    /**
     * Request codes for child screens. A rename puts the edited row in place, a move reloads the
     * list; a batch edit's result does not change this screen.
     */
    private static final int REQUEST_BATCH_EDIT = 28817;//批量编辑
    private static final int REQUEST_MOVE_FOLDER = 28818; //移动文件夹
    private static final int REQUEST_EDIT = 28819; //编辑文件
    private static final int REQUEST_SEARCH = 29072; //搜索页
    /**
     * Both loaders use LoaderCallbackImpl and DataCompleteListener, which tell the two requests
     * apart only by these IDs.
     */
    private static final int LOADER_DELETE = 28820;
    private static final int LOADER_LIST = 34704;

    /**
     * Items asked for per request; a reply with fewer than this many items marks the last page in
     * onListResult.
     */
    private static final int PAGE_SIZE = 500;

    private SwipeRecyclerView recyclerView;
    private LoadMoreFooter loadMoreFooter;
    private View loadingView;
    private View reloadView;
    private View emptyView;
    private View noFileTipView;
    private CToolbar toolbar;
    private TextView emptyTipText;
    private StiffSearchBar searchBar;

    private CloudDiskAdapter adapter;

    /**
     * 0:普通模式，点击查看详情
     * 1：选择模式，点击勾选
     */
    private int editMode;
    /**
     * Passed into every API URL and to each child screen opened from here.
     */
    private String token;
    private int folderEnable;
    private int titleClickable;
    /**
     * Only forwarded to the search page; nothing else on this screen reads it.
     */
    private CloudDiskFile1 folder;
    private List<String> supports = new ArrayList<>();//需要支持的功能
    /**
     * Filled once from the selectList extra; selectedList starts as a copy of it.
     */
    private List<CloudDiskFile1> selectList = new ArrayList<>();//该次要选中的文件集合
    private List<CloudDiskFile1> dataList = new ArrayList<>();//当前页面获取到的数据
    /**
     * The selection returned by finishSelect and onBackPressed, compared by resid everywhere.
     */
    private List<CloudDiskFile1> selectedList = new ArrayList<>();//所有已选择的文件
    /**
     * Caps selectedList in onCheckedChanged, counting the files passed in too; with 10 preselected
     * files, every further check is refused.
     */
    private int selectLimit = 10;//本页面最多可选个数
    private int maxSelect = 10;//传给搜索页的最大可选个数
    /**
     * Next page to request; it advances only when a full page arrives and drops back to 1 on
     * reload.
     */
    private int pageNo = 1;
    /**
     * Holds a CLOUD_TYPE ordinal; any value other than the personal one makes isPersonalCloud
     * false and selects the group URLs.
     */
    private int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    /**
     * 是否是超级管理员
     */
    private boolean isSuperAdmin = false;
    /**
     * Category name sent in the list URL and matched against the Category names in setTitleText.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_category);
        Intent intent = getIntent();
        editMode = intent.getIntExtra("editMode", 0);
        token = intent.getStringExtra("token");
        folderEnable = intent.getIntExtra("folderEnable", 0);
        titleClickable = intent.getIntExtra("titleClickAble", 0);
        folder = intent.getParcelableExtra("folder");
        ArrayList<String> tempSupports = intent.getStringArrayListExtra("supports");
        if (tempSupports != null) {
            supports.addAll(tempSupports);
        }

        yunPanType=intent.getIntExtra("yunPanType",CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());

        List<CloudDiskFile1> selectedlist = intent.getParcelableArrayListExtra("selectList");
        selectList.addAll(selectedlist);
        // Copying the passed-in picks makes those files show as checked and count toward
        // selectLimit.
        selectedList.addAll(selectList);

        type = intent.getStringExtra("type");
        isSuperAdmin = intent.getBooleanExtra("isSuperAdmin", false);

        initViews();
        loadList(type,false);
    }

    private void initViews() {
        toolbar = findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setOnClickListener(clickListener);

        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        emptyTipText = emptyView.findViewById(R.id.tvNoDataTip);
        noFileTipView = findViewById(R.id.tv_select_no_file_tip);
        noFileTipView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        searchBar = new StiffSearchBar(this);
        searchBar.setOnClickListener(clickListener);

        // The swipe menu is set up only in browse mode, so in select mode rows cannot be moved,
        // renamed or deleted.
        if (editMode == 0) {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        }

        toolbar.setVisibility(View.VISIBLE);

        // The search bar sits as a list header and stays hidden until updateEmptyView finds data.
        recyclerView.addHeaderView(searchBar);
        searchBar.hideSearchBar();
        initLoadMore();
        recyclerView.setOnItemClickListener(itemClickListener);
        // Re-checks whether the load-more footer belongs on screen each time the scroll state
        // changes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreState();
            }
        });

        // The adapter draws from dataList, so each change made to that list here is followed by
        // notifyDataSetChanged.
        adapter = new CloudDiskAdapter(this, dataList);
        adapter.setListener(itemListener);
        adapter.setSuperAdmin(isSuperAdmin);
        adapter.setSupports(supports);
        adapter.setEditMode(editMode);
        recyclerView.setAdapter(adapter);
        updateRightAction();
        setTitleText();
    }

    /**
     * Shared by the toolbar title and the search bar; views are told apart by ID, except the
     * search bar, which is built in code and matched by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.reload_view) {
                reload();
            } else if (v == searchBar) {
                openSearch();
            }
        }
    };

    private boolean isPersonalCloud() {
        if(yunPanType==CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 设置标题
     */
    private void setTitleText() {
        // A type that matches none of the Category names leaves the title as the layout set it.
        if (StringUtils3.isEqual(type, CloudFragment.Category.image.name())) {
            toolbar.getTitleView().setText(getResources().getString(R.string.cloud_category_image));
        } else if (StringUtils3.isEqual(type, CloudFragment.Category.audio.name())) {
            toolbar.getTitleView().setText(getResources().getString(R.string.cloud_category_music));
        } else if (StringUtils3.isEqual(type, CloudFragment.Category.video.name())) {
            toolbar.getTitleView().setText(getResources().getString(R.string.cloud_category_video));
        } else if (StringUtils3.isEqual(type, CloudFragment.Category.doc.name())) {
            toolbar.getTitleView().setText(getResources().getString(R.string.cloud_category_document));
        } else if (StringUtils3.isEqual(type, CloudFragment.Category.other.name())) {
            toolbar.getTitleView().setText(getResources().getString(R.string.cloud_category_other));
        }
    }

    private void updateLoadMoreState() {
        // Skipped while a page is loading so the footer's loading state is not hidden.
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // The footer shows only when the adapter holds more items than the visible span; e.g.
            // 20 items with rows 0 to 9 visible gives 19 > 9, so it shows, while 5 items all
            // visible gives 4 > 4, so it hides; -1 means nothing is laid out yet.
            if (recyclerView.getAdapter().getItemCount() - 1 > lastVisibleItemPosition - firstVisibleItemPosition && lastVisibleItemPosition != -1) {
                loadMoreFooter.showFooter();
            } else {
                loadMoreFooter.hideFooter();
            }
        }
    }

    /**
     * Hidden in browse mode; in select mode it reads the done string, with the count appended in
     * blue when anything is picked (3 picks add "(3)"), and gray with no count when nothing is.
     */
    public void updateRightAction() {
        if (editMode == 0) {
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            if (!selectedList.isEmpty()) {
                toolbar.getRightAction().setText(getString(R.string.comment_done) + "(" + selectedList.size() + ")");
                toolbar.getRightAction().setTextColor(getResources().getColor(R.color.blue_0099ff));
            } else {
                toolbar.getRightAction().setText(getString(R.string.comment_done));
                toolbar.getRightAction().setTextColor(getResources().getColor(R.color.normal_gray));
            }
        }
    }

    /**
     * Registered on both the footer and the list; it asks for the page at the current pageNo
     * without resetting it.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            loadList(type,false);
        }
    };

    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        // The footer starts hidden; updateLoadMoreState decides later whether to show it.
        loadMoreFooter.hideFooter();
    }

    /**
     * Removes only the first entry with the same resid, so matching does not depend on object
     * identity.
     */
    private void removeSelected(final CloudDiskFile1 file) {
        Iterator<CloudDiskFile1> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 temp = iterator.next();
            if (StringUtils3.isEqual(file.getResid(), temp.getResid())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Linear scan by resid; the adapter calls it through itemListener to decide each row's checked
     * state.
     */
    private boolean isFileSelected(final CloudDiskFile1 file) {
        boolean contain = false;
        for (CloudDiskFile1 cloudFile : selectedList) {
            if (StringUtils3.isEqual(file.getResid(), cloudFile.getResid())) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * Hands over the whole loaded dataList for batch editing, not a single file.
     */
    private void openBatchEdit() {
        Intent intent = new Intent(this, CloudBatchEditActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("list", (ArrayList<? extends Parcelable>) dataList);
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * Started without a request code, so no result comes back to this screen.
     */
    private void openDetails(final CloudDiskFile1 file) {
        Intent intent = new Intent(this, CloudDetailsActivity.class);
        intent.putExtra("cloudFile", file);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    /**
     * 删除文件
     *
     * @param file 文件
     */
    private void showDeleteDialog(final CloudDiskFile1 file) {
        // Nothing is deleted unless the positive button is pressed, which calls deleteFile; cancel
        // only dismisses.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("确定要删除此文件吗?");
        confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(file);
            }
        });
        confirmDialog.show();
    }

    /**
     * 发起删除请求
     *
     * @param file 文件
     */
    private void deleteFile(final CloudDiskFile1 file) {
        // initLoader reuses an existing loader with the same ID and ignores new args, so the old
        // delete loader is destroyed first to make this file's URL take effect.
        getSupportLoaderManager().destroyLoader(LOADER_DELETE);
        Bundle args = new Bundle();
        String apiUrl;
        if(isPersonalCloud()){
            apiUrl=ApiUrls.getPersonalDeleteUrl(AccountManager.getInstance().getAccount().getPuid(), file.getResid(), token);//删除该人的云盘文件
        }else{
            apiUrl=ApiUrls.getGroupDeleteUrl(AccountManager.getInstance().getAccount().getPuid(), file.getResid(), token);
        }
        args.putString("apiUrl", apiUrl);
        // The callback keeps the file so onDeleteResult knows which row to drop once the server
        // reports success.
        getSupportLoaderManager().initLoader(LOADER_DELETE, args, new LoaderCallbackImpl(file));
    }

    /**
     * 重命名
     *
     * @param file 文件
     */
    private void renameFile(final CloudDiskFile1 file) {
        // The edit page returns the renamed file under editItem, and onActivityResult swaps it in
        // by resid.
        Intent intent = new Intent(this, CloudEditActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("yunPanType",yunPanType);
        intent.putExtra("editItem", file);
        intent.putExtra("mode", 1);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * 移动
     * 选择目录页面
     *
     * @param file 文件
     */
    private void moveFile(final CloudDiskFile1 file) {
        // Moves are sent as a one-item moveList; mode carries editMode, which is 0 here because
        // this is reachable only from the swipe menu that exists in browse mode.
        Intent intent = new Intent(this, CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        List<CloudDiskFile1> cloudList = new ArrayList<>();
        cloudList.add(file);
        //传递移动数据
        bundle.putParcelableArrayList("moveList", (ArrayList<? extends Parcelable>) cloudList);
        intent.putExtra("yunPanType",yunPanType);
        intent.putExtra("token", token);
        intent.putExtra("mode", editMode);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    private OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge bridge, int position) {
            if (CommonUtils.isFastClick()){
                //防止重复点击
                return;
            }
            final CloudDiskFile1 file = adapter.getItem(position);
            // Menu positions follow the order items are added in swipeMenuCreator: 0 move, 1
            // rename, 2 delete; each branch closes the menu after starting its action.
            int menuPosition = bridge.getPosition();
            if (menuPosition == 0) {
                moveFile(file);
                bridge.closeMenu();
            } else if (menuPosition == 1) {
                renameFile(file);
                bridge.closeMenu();
            } else if (menuPosition == 2) {
                showDeleteDialog(file);
                bridge.closeMenu();
            }
        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Only view types 0 and 1 get menu items; other rows get none.
            int itemViewType = adapter.getItemViewType(viewType);
            if (itemViewType == 0 || itemViewType == 1) {
                // The adding order fixes the positions menuItemClickListener reads, so reordering
                // these three lines changes which action each button runs.
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_edit)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            }

        }
    };

    private CloudDiskAdapter.CloudDiskAdapterListener itemListener = new CloudDiskAdapter.CloudDiskAdapterListener() {

        @Override
        public void onEditRequested(final CloudDiskFile1 file) {
            if (editMode == 0) {
                openBatchEdit();
            }
        }

        @Override
        public void onFileAction(final CloudDiskFile1 file) {
        }

        @Override
        public boolean isSelected(final CloudDiskFile1 file) {
            return isFileSelected(file);
        }

        @Override
        public void onCheckedChanged(boolean isChecked, final CloudDiskFile1 file) {
            if (isChecked) {
                if (selectedList.size() >= selectLimit) {//不能超过选择上限
                    ToastUtil.showToast(CloudCategoryListActivity.this, "最多只能选择" + selectLimit + "个文件哦");
                    // Redrawing makes the refused checkbox fall back to unchecked, since
                    // isSelected reports false for it; e.g. with a limit of 10 and 10 picks, the
                    // eleventh check shows the toast and reverts.
                    adapter.notifyDataSetChanged();
                    return;
                }
                selectedList.add(file);
            } else {
                removeSelected(file);
            }
            // The toolbar count is refreshed after every accepted change.
            updateRightAction();
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            final CloudDiskFile1 file = adapter.getItem(position);
            // In browse mode only files open details; a row whose isIsfile is false does nothing
            // on tap.
            if (editMode == 0) {
                if (file.isIsfile()) {
                    openDetails(file);
                }
            } else {
                if (file.isIsfile()) {
                    // In select mode the tap flips the row's checkbox; rows without one, and
                    // non-file rows, are left alone.
                    final CheckBox cb_selector = itemView.findViewById(R.id.cb_selector);
                    if (cb_selector != null) {
                        cb_selector.setChecked(!cb_selector.isChecked());
                    }
                }
            }
        }
    };

    /**
     * Reused only to measure menu labels in createMenuItem.
     */
    private Paint paint = new Paint();

    private SwipeMenuItem createMenuItem(String text, int textColor) {
        paint.setTextSize(DisplayUtils.spToPx(this, 16f));
        // Width is the label's measured width at 16sp plus 24dp; e.g. where 24dp is 72px, a label
        // measuring 96px gives a 168px item.
        int width = (int) paint.measureText(text) + DisplayUtils.dp2px(this, 24f);
        return new SwipeMenuItem(this)
                .setBackgroundColor(textColor)
                .setText(text)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(LayoutParams.MATCH_PARENT);
    }

    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                // Finishing from the right action applies only in select mode; in browse mode
                // updateRightAction keeps the action hidden.
                if (editMode == 1) {
                    finishSelect();
                }
            }
        }
    };

    /**
     * 跳转到搜索页
     */
    private void openSearch() {
        // Forwards this screen's mode, limits, cloud type, admin flag and feature list so the
        // search page behaves the same way; its result comes back under REQUEST_SEARCH.
        Intent intent = new Intent(this, CloudSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        bundle.putInt("comeFrom", 20497);
        bundle.putInt("editMode", editMode);
        bundle.putString("token", token);
        bundle.putInt("comeFrom", 20497);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickable);
        bundle.putInt("yunPanType",yunPanType);
        bundle.putBoolean("isSuperAdmin", isSuperAdmin);
        bundle.putStringArrayList("supports", (ArrayList<String>) supports);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SEARCH:
                // In select mode, a search result carrying data is passed back unchanged as this
                // screen's result and the screen closes.
                if (resultCode == RESULT_OK) {
                    //编辑云文件传递
                    if (data != null && editMode == 1) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
            case REQUEST_EDIT:
                if (resultCode == RESULT_OK && data != null) {
                    CloudDiskFile1 edited = data.getParcelableExtra("editItem");
                    // Replaces only the first row with the same resid; a missing or unmatched item
                    // leaves the list as it was.
                    for (int i = 0; edited != null && i < dataList.size(); i++) {
                        if (StringUtils3.isEqual(edited.getResid(), dataList.get(i).getResid())) {
                            dataList.set(i, edited);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case REQUEST_MOVE_FOLDER:
                if (resultCode == RESULT_OK) {
                    // A completed move reloads from page 1 so the list matches the server.
                    reload();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no picks this is a plain back; otherwise the picks are packed under data and
        // selectedCloudList, in the same shape finishSelect uses, before finishing.
        if (selectedList.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            ArrayList<CloudDiskFile1> tempList = new ArrayList<>();
            tempList.addAll(selectedList);
            bundle.putParcelableArrayList("selectedCloudList", tempList);
            intent.putExtra("data", bundle);
            setResult(RESULT_OK, intent);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * 重新加载
     */
    private void reload() {
        // resetPage true sets pageNo to 1, which makes onListResult clear dataList before adding
        // the new rows.
        loadList(type,true);
    }

    /**
     * 点击"完成"
     */
    private void finishSelect() {
        // The picks are copied into an ArrayList for the Bundle; callers read them from the data
        // extra under selectedCloudList.
        ArrayList<CloudDiskFile1> tempList = new ArrayList<>();
        tempList.addAll(selectedList);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCloudList", tempList);
        intent.putExtra("data", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadList(String type, boolean resetPage) {
        // The full-screen loading view depends on pageNo before resetPage is applied, so it shows
        // for the first load and stays hidden for later pages.
        if (pageNo == 1) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        // Destroyed first so initLoader below starts a new request with the new URL instead of
        // reusing the old loader.
        getSupportLoaderManager().destroyLoader(LOADER_LIST);
        Bundle args = new Bundle();
        String apiUrl;

        if (resetPage) {
            pageNo = 1;
        }
        if(isPersonalCloud()){
            apiUrl= ApiUrls.getPersonalCategoryUrl(AccountManager.getInstance().getAccount().getPuid(),type,PAGE_SIZE,token,pageNo);//个人云盘的puid
        }else{
            apiUrl= ApiUrls.getGroupCategoryUrl(AccountManager.getInstance().getAccount().getPuid(),type,PAGE_SIZE,token,pageNo);
        }
        args.putString("apiUrl", apiUrl);
        // A null file marks this as a list request; LoaderCallbackImpl uses the file only for
        // deletes.
        getSupportLoaderManager().initLoader(LOADER_LIST, args, new LoaderCallbackImpl(null));
    }

    /**
     * One callback class serves both loaders, routing by loader ID; file is set only for deletes.
     */
    private class LoaderCallbackImpl implements LoaderManager.LoaderCallbacks {
        private CloudDiskFile1 file;

        public LoaderCallbackImpl(CloudDiskFile1 file) {
            this.file = file;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // The DataLoader reads apiUrl from args; its complete listener fills the Result's
            // status and data from the raw response, which handleLoadResult then reads.
            DataLoader dataLoader = new DataLoader(CloudCategoryListActivity.this, args);
            dataLoader.setOnCompleteListener(new DataCompleteListener());
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Each loader is destroyed after delivery, so a later request with the same ID starts
            // fresh, and both overlay views are cleared whatever the outcome.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_DELETE:
                    CloudCategoryListActivity.this.onDeleteResult(result, file);
                    break;
                case LOADER_LIST:
                    onListResult(result);
                    break;
            }
        }
    }

    private class DataCompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // Parsing is routed by loader ID: delete replies go to parseEditResult, list replies
            // to parseListResult.
            switch (id) {
                case LOADER_DELETE:
                    CloudCategoryListActivity.this.parseEditResult(context, result);
                    break;
                case LOADER_LIST:
                    parseListResult(context, result);
                    break;
            }
        }
    }

    /**
     * 删除结果
     *
     * @param result 结果
     */
    private void onDeleteResult(Result result, CloudDiskFile1 file) {
        // Status 1 is set by parseEditResult; on success the row is dropped locally and a
        // CloudDiskChangedEvent is posted on the default EventBus, otherwise the server's msg is
        // shown.
        if (result.getStatus() == 1) {
            removeFromList(file);
            EventBus.getDefault().post(new CloudDiskChangedEvent());
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    private void removeFromList(final CloudDiskFile1 file) {
        // Drops only the first row with the same resid, then refreshes the empty state even if
        // none matched.
        Iterator<CloudDiskFile1> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 temp = iterator.next();
            if (StringUtils3.isEqual(file.getResid(), temp.getResid())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyView();
    }

    /**
     * 列表结果
     *
     * @param result 结果
     */
    private void onListResult(Result result) {
        if (result.getStatus() == 1) {
            final List<CloudDiskFile1> list = (List<CloudDiskFile1>) result.getData();
            // On page 1 the old rows are cleared first, so a reload replaces rather than appends.
            if (pageNo == 1) {
                dataList.clear();
            }

            //不足一页时没有更多数据
            if (list.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.loadMoreFinish(false, false);
            } else {//可以加载更多
                // The page counter moves on only for a full page; e.g. 500 items on page 1 set
                // pageNo to 2 and allow more, while 120 items end paging with pageNo still 1.
                ++pageNo;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.loadMoreFinish(false, true);//可以加载更多
            }
            // The size check above uses the reply's full count; duplicates by resid are dropped
            // afterwards so overlapping pages do not show a file twice.
            removeDuplicates(list);
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            // On failure the current rows and views stay as they are and only the message is
            // shown.
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * 更新空页面的显示与搜索栏的显示
     */
    private void updateEmptyView() {
        // With no rows the search bar hides, select mode shows the no-file tip and browse mode
        // shows the empty view with the category tip; any rows bring the search bar back and hide
        // both.
        updateLoadMoreState();
        if (dataList == null || dataList.isEmpty()) {
            searchBar.hideSearchBar();
            //如果是选择模式的时候，显示没有可提交的文件
            if (editMode == 1) {
                noFileTipView.setVisibility(View.VISIBLE);
            } else {//不是选择模式的时候显示空页面
                emptyView.setVisibility(View.VISIBLE);
                emptyTipText.setText(R.string.no_cloud_category_tip);
            }
        } else {
            noFileTipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            searchBar.showSearchBar();
        }
    }

    private void removeDuplicates(List<CloudDiskFile1> tempList) {
        // Removes from the incoming page, never from dataList, each item whose resid is already
        // held; every item is checked against all of dataList.
        Iterator<CloudDiskFile1> iter = tempList.iterator();
        while (iter.hasNext()) {
            CloudDiskFile1 tempItemFile = iter.next();
            for (CloudDiskFile1 item : dataList) {
                if (StringUtils3.isEqual(item.getResid(), tempItemFile.getResid())) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * 解析删除结果
     */
    private void parseEditResult(Context context, Result result) {
        // Copies the boolean result and the msg fields into the Result; an empty or unparsable
        // reply leaves the Result unchanged.
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) return;
        try {
            JSONObject data = new JSONObject(rawData);
            boolean res = data.optBoolean("result");
            String msg = data.optString("msg");
            if (res) {
                result.setStatus(1);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析列表结果
     */
    private void parseListResult(Context context, Result result) {
        // Success with a data array yields status 1 and the parsed list; success without an array
        // leaves the Result untouched; failure yields an empty list and status 0.
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) return;
        try {
            List<CloudDiskFile1> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(rawData);
            boolean res = jsonObject.optBoolean("result");
            if (res) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                String curDir = jsonObject.optString("curDir");
                if (jsonArray != null) {
                    // The array is converted using the TypeToken for List<CloudDiskFile1>.
                    List<CloudDiskFile1> tempList = JsonHelper.getInstance().fromJson(jsonArray.toString(), new TypeToken<List<CloudDiskFile1>>() {
                    }.getType());
                    for (CloudDiskFile1 tempFile : tempList) { //构造parentPath路径
                        // Each file's parentPath becomes a JSON object holding only its own
                        // objectId.
                        JSONObject parentPathObject = new JSONObject();
                        parentPathObject.put("objectId", tempFile.getObjectId());
                        tempFile.setParentPath(parentPathObject.toString());
                    }
                    list.addAll(tempList);
                    result.setData(list);
                    result.setStatus(1);
                }
            } else {
                result.setData(list);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
