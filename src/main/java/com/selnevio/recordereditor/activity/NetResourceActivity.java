/*
 * Lets the user browse a cloud drive over HTTP by folder, by file type or by keyword, tick files
 * across pages, and return the ticked entries as JSON to the caller. Each of the three loaders
 * (loadDirectory, loadFilesByType, searchFiles) builds a paged request from shared state: page,
 * fileType, folderId, the search text and userId. On success each turns every JSON entry into a
 * NetResource, marks it selected when its resid matches one already chosen, and then replaces or
 * appends to the shared resources list that the adapter shows. The pull-to-refresh list sends
 * refresh and load-more to the loader for the current mode: searching wins, an empty fileType
 * means folder browsing, and anything else means the type filter. A refreshing load expects page
 * to be reset to 1 first, while load-more increments it; folderStack keeps the folder path for the
 * back-up button.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.pullToRefreshRecyclerView.ItemDividerDecoration;
import com.selnevio.core.views.pullToRefreshRecyclerView.LoadMoreFooter2;
import com.selnevio.core.views.pullToRefreshRecyclerView.PullToRefreshRecyclerView;
import com.selnevio.core.views.pullToRefreshRecyclerView.callback.RefreshListener;
import com.selnevio.core.xutils.common.Callback.CancelledException;
import com.selnevio.core.xutils.common.Callback.CommonCallback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.ResourceAdapter;
import com.selnevio.recordereditor.entity.NetResource;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择网络资源
 */

@Route(path = "/recordereditor/activity/NetResourceActivity")
public class NetResourceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 每次加载数据请求的条目条数
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Log tag used by the request and error logging below.
     */
    public final String TAG = "NetResourceActivity";
    /**
     * Rows shown by the adapter. Loaders clear it on refresh or append to it on load-more, and the
     * item click and check listeners index into it by adapter position.
     */
    private List<NetResource> resources = new ArrayList<>();
    /**
     * Entries the user has ticked, kept across folders, tabs and searches. Reloaded rows are built
     * as new objects and are re-marked as selected by comparing resid case-insensitively against
     * this list.
     */
    private List<NetResource> selectedResources = new ArrayList<>();

    /**
     * Opened in onCreate only to read the logged-in user id.
     */
    private SharedPreferences prefs;
    /**
     * Mode dispatcher shared by the swipe and paging listeners, which adjust page before calling
     * it.
     */
    private RefreshListener refreshListener;

    /**
     * 存储当前请求的页码
     */
    protected int page=1;
    /**
     * 文件类型：image，doc，video，audio，other，为空表示全部
     */
    private String fileType;
    /**
     * 搜索关键字输入框
     */
    private EditText searchEdit;


    /**
     * 当前登录用户的id
     */
    private String userId;

    private PullToRefreshRecyclerView pullRecyclerView;
    private ResourceAdapter adapter;
    /**
     * Divider drawn between list rows.
     */
    private ItemDividerDecoration itemDecoration;

    /**
     * Placeholder shown in place of the list when a folder or search refresh returns no entries.
     */
    private TextView noDataView;
    /**
     * Tab buttons that switch between all files (folder view) and the type filters.
     */
    private View selectAllBtn;
    private View selectPicBtn;
    private View selectDocBtn;
    private View selectVedBtn;
    private View selectRecordBtn;
    private View selectOtherBtn;
    /**
     * Search and cancel swap visibility so that only one of them is shown at a time.
     */
    private Button searchBtn;
    private Button cancelBtn;

    /**
     * Highlight strip under each tab. usual() hides all of them, and each tab handler then shows
     * its own.
     */
    private LinearLayout blueAllLayout;
    private LinearLayout bluePicLayout;
    private LinearLayout blueDocLayout;
    private LinearLayout blueVedLayout;
    private LinearLayout blueRecordLayout;
    private LinearLayout blueOtherLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and listeners wired before initRecyclerView and the first load, because
        // every loader touches adapter, pullRecyclerView and backFolderBtn.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_rs_select_layout);

        // Preferences file that holds the login user id sent as puid with every request.
        prefs = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
        selectAllBtn = findViewById(R.id.net_select_all_btn);
        selectPicBtn = findViewById(R.id.net_select_pic_btn);
        selectDocBtn = findViewById(R.id.net_select_doc_btn);
        selectVedBtn = findViewById(R.id.net_select_ved_btn);
        selectRecordBtn = findViewById(R.id.net_select_record_btn);
        selectOtherBtn = findViewById(R.id.net_select_other_btn);

        noDataView = (TextView) findViewById(R.id.tv_no_data);
        blueAllLayout = (LinearLayout) findViewById(R.id.ll_blue_all);
        bluePicLayout = (LinearLayout) findViewById(R.id.ll_blue_pic);
        blueDocLayout = (LinearLayout) findViewById(R.id.ll_blue_doc);
        blueVedLayout = (LinearLayout) findViewById(R.id.ll_blue_ved);
        blueRecordLayout = (LinearLayout) findViewById(R.id.ll_blue_record);
        blueOtherLayout = (LinearLayout) findViewById(R.id.ll_blue_other);

        searchBtn = (Button) findViewById(R.id.search_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_word_et);
        // If no id is stored, the default is an empty string, and that is what is sent as puid.
        userId = prefs.getString("login_user_id", "");

        // Shown only while inside a folder; loadDirectory toggles it.
        backFolderBtn = findViewById(R.id.back_up_folder);
        backFolderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top of the stack is the folder being shown, so it is popped first and the
                // new top becomes the parent. For example, with [A, B] while viewing B, one tap
                // leaves [A] and shows A, and a second tap leaves [] and sets folderId to "",
                // which loads the root.
                if (folderStack.size() > 0) {
                    folderStack.remove(folderStack.size() - 1); //先移除刚才点击的文件夹id，判断上一级
                }
                if (folderStack.size() > 0) {  //有上一级目录
                    folderId = folderStack.get(folderStack.size() - 1);
                } else {
                    folderId = "";
                }
                // The parent listing starts again from the first page.
                page = 1;
                loadDirectory(true);
            }
        });

        findViewById(R.id.net_select_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.net_select_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds each selected entry from its stored JSON string, serialises the list
                // with fastjson into the result extras under key "1101", and finishes with
                // RESULT_OK.
                List<NetResource> nrs = new ArrayList<>();
                for (int i = 0; i < selectedResources.size(); i++) {
                    nrs.add(NetResource.makeBean(selectedResources.get(i).getJsonStr()));
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("1101", JSON.toJSONString(nrs));
                intent.putExtras(bundle);
                NetResourceActivity.this.setResult(Activity.RESULT_OK, intent);
                NetResourceActivity.this.finish();
            }
        });
        // The All tab sets fileType to "", which makes refresh and load-more go to loadDirectory.
        // The search bar is shown only on this tab. folderId is left as it is, so the current
        // folder reloads.
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usual();
                blueAllLayout.setVisibility(View.VISIBLE);
                page = 1;
                fileType = "";
                loadDirectory(true);
                findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
            }
        });
        // Type tabs call usual() first, which clears searching, so that later pages come from
        // loadFilesByType rather than searchFiles. Each sets its fileType value, reloads from page
        // 1 and hides the search bar.
        selectPicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usual();
                bluePicLayout.setVisibility(View.VISIBLE);
                page = 1;
                fileType = "image";
                loadFilesByType(true);
                findViewById(R.id.ll_search).setVisibility(View.GONE);
            }
        });
        selectDocBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usual();
                blueDocLayout.setVisibility(View.VISIBLE);
                page = 1;
                fileType = "doc";
                loadFilesByType(true);
                findViewById(R.id.ll_search).setVisibility(View.GONE);
            }
        });
        selectVedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usual();
                blueVedLayout.setVisibility(View.VISIBLE);
                page = 1;
                fileType = "video";
                loadFilesByType(true);
                findViewById(R.id.ll_search).setVisibility(View.GONE);
            }
        });
        selectRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usual();
                blueRecordLayout.setVisibility(View.VISIBLE);
                page = 1;
                fileType = "audio";
                loadFilesByType(true);
                findViewById(R.id.ll_search).setVisibility(View.GONE);
            }
        });
        selectOtherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usual();
                blueOtherLayout.setVisibility(View.VISIBLE);
                page = 1;
                fileType = "other";
                loadFilesByType(true);
                findViewById(R.id.ll_search).setVisibility(View.GONE);
            }
        });

        // Handles the keyboard search key. With blank text it only shows the hint; otherwise it
        // hides the keyboard, restarts at page 1 and switches into search mode so that paging goes
        // to searchFiles.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        searchEdit.setHint(getString(R.string.comment_enter_keywords));
                    } else {
                        // 收起键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        //搜索
                        page = 1;
                        searchFiles(true);
                        searching = true;
                        searchBtn.setVisibility(View.GONE);
                        cancelBtn.setVisibility(View.VISIBLE);
                    }
                    // The search action is consumed in both branches, so the keyboard does not run
                    // its default action.
                    return true;
                }
                // Any other editor action is left to the default handling.
                return false;
            }
        });

        // Must run before the first load, since loadDirectory notifies the adapter created here.
        // The first load shows the root, because folderId is still null.
        initRecyclerView();
        loadDirectory(true);
    }

    /**
     * Leaves search mode and clears every tab highlight; every tab handler calls it before showing
     * its own highlight.
     */
    private void usual() {
        searching = false;
        blueAllLayout.setVisibility(View.INVISIBLE);
        bluePicLayout.setVisibility(View.INVISIBLE);
        blueDocLayout.setVisibility(View.INVISIBLE);
        blueVedLayout.setVisibility(View.INVISIBLE);
        blueRecordLayout.setVisibility(View.INVISIBLE);
        blueOtherLayout.setVisibility(View.INVISIBLE);
    }

    private void initRecyclerView() {
        pullRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.source_list);
        // Neither method changes page: the swipe listener sets it to 1 and the paging listener
        // increments it before calling in.
        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                // Search mode takes priority over fileType, so paging stays in the search results
                // until a tab, folder click or cancel clears searching.
                if(searching){
                    searchFiles(true);
                }else if (TextUtils.isEmpty(fileType)) {
                    loadDirectory(true);
                }else{
                    loadFilesByType(true);
                }
            }

            @Override
            public void onLoadMore() {
                if(searching){
                    searchFiles(false);
                }else if (TextUtils.isEmpty(fileType)) {
                    loadDirectory(false);
                }else{
                    loadFilesByType(false);
                }
            }
        };

        // Only folder rows navigate; clicks on file rows do nothing here, since selection goes
        // through the check listener. Opening a folder leaves search mode, pushes its id onto
        // folderStack and loads its first page.
        adapter = new ResourceAdapter(this, resources, new ResourceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                NetResource folder = resources.get(position);
                if (folder != null && folder.isFolder()) {
                    //目录的跳转
                    page = 1;
                    searching = false;
                    folderId = folder.getResId();
                    folderStack.add(folderId);   //将点击的文件夹id放入路径栈中
                    loadDirectory(true);
                }
            }
        });
        // Toggles the row's flag, redraws that row, and keeps selectedResources in step by adding
        // or removing the same object.
        adapter.setOnItemCheckListener(new ResourceAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(int position) {
                NetResource rs = resources.get(position);
                rs.setSelected(!rs.isSelected());
                adapter.notifyItemChanged(position);

                if (rs.isSelected()) {
                    selectedResources.add(rs);
                } else {
                    selectedResources.remove(rs);
                }
            }
        });

        //自定义加载更多视图
        LoadMoreFooter2 footer = new LoadMoreFooter2(this, pullRecyclerView.getRecyclerView());
        footer.setLoadingText(getResources().getString(R.string.loading));
        footer.setFooterHeight(100);
        // The load-more count equals PAGE_SIZE, which is also the size sent with every request.
        pullRecyclerView.setLoadMoreCount(PAGE_SIZE);
        pullRecyclerView.setLoadMoreFooter(footer);
        pullRecyclerView.initLoadMoreFooter();
        pullRecyclerView.setSwipeEnable(true);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(this);
        pullRecyclerView.setLayoutManager(layoutMgr);
        pullRecyclerView.setRefreshListListener(refreshListener);//具体的数据加载在这个里面加载
        // page is increased before dispatch, so the loader asks for the next page. After the first
        // page (page 1), reaching the end of the list requests page 2.
        pullRecyclerView.setPagingableListener(new PullToRefreshRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }
        });
        // A swipe always restarts at page 1 for whichever mode is active.
        pullRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        itemDecoration = new ItemDividerDecoration(this, 1);
        pullRecyclerView.getRecyclerView().addItemDecoration(itemDecoration);
        // Empty view inflated for the list, separate from noDataView.
        pullRecyclerView.setEmptyView(View.inflate(this, R.layout.no_data_tip_layout, null));
        pullRecyclerView.setLoadmoreString(getResources().getString(R.string.loading));
        pullRecyclerView.setAdapter(adapter);
    }


    /**
     * 根据类型加载不同的资源数据，结果都是文件
     *
     * @param isRefresh 是否刷新
     */
    private void loadFilesByType(final boolean isRefresh) {
        // GET of files of one type with puid, type, page and size; every entry is built as a file
        // (isFolder false). Unlike the other loaders, the list is not cleared before the request,
        // and a refresh replaces it only once the response arrives.
        String url = "http://203.0.113.10/cloud-pan/api/sortedfiles";
        RequestParams request = new RequestParams(url);
        request.addParameter("puid", userId);
        request.addParameter("type", fileType);
        request.addParameter("page", String.valueOf(page));
        request.addParameter("size", String.valueOf(PAGE_SIZE));

        Log.i(TAG, request.toString());
        x.http().get(request, new CommonCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            // If result is true and data is non-empty, builds rows with icons from the suffix and
            // re-marks prior selections. A refresh then replaces the list and load-more appends to
            // it. Empty data clears the list on refresh, while on load-more it shows a last-page
            // toast and turns paging off.
            public void handleResult(String result) {
                if (!ObjectUtils.isEmpty(result)) {
                    JSONObject resultJSO = JSONObject.parseObject(result);
                    if (resultJSO.getBoolean("result")) {
                        JSONArray data = resultJSO.getJSONArray("data");
                        Log.i(TAG, String.valueOf(data));
                        boolean hasMore = true;
                        if (data != null && data.size() > 0) {
                            List<NetResource> rss = new ArrayList<>();
                            //将请求的结果文件添加到文件集合
                            for (int j = 0; j < data.size(); j++) {
                                JSONObject o = data.getJSONObject(j);
                                String fileName = o.getString("name");
                                String suffix = o.getString("suffix");
                                String resId = o.getString("resid");
                                String preview = o.getString("preview");
                                String thumbnail = o.getString("thumbnail");

                                int userFileIcon = getFileIcon(fileName, suffix);
                                NetResource rs = new NetResource(userFileIcon, fileName, false, resId, preview, thumbnail, o.toString());
                                // Every selected entry is compared, so a resid matching any one of
                                // them marks the row as selected.
                                if (!selectedResources.isEmpty()) {
                                    for (int i = 0; i < selectedResources.size(); i++) {
                                        if (resId.equalsIgnoreCase(selectedResources.get(i).getResId())) {
                                            rs.setSelected(true);
                                        }
                                    }
                                }
                                rss.add(rs);
                            }
                            if (isRefresh) {
                                resources.clear();
                                resources.addAll(rss);
                            } else {
                                resources.addAll(rss);
                            }
                        } else {
                            if (isRefresh) {
                                resources.clear();
                            }
                            if (!isRefresh) {
                                Toast.makeText(NetResourceActivity.this, "已经是最后一行！", Toast.LENGTH_SHORT).show();
                                hasMore = false;
                            }
                        }
                        // Both spinners are stopped after either branch, and hasMore decides
                        // whether the footer keeps offering more pages.
                        adapter.notifyDataSetChanged();
                        pullRecyclerView.loadMoreComplete();
                        pullRecyclerView.refreshComplete();
                        pullRecyclerView.setLoadMoreState(hasMore, false);
                    } else {
                        Log.i(TAG, "根据文件类型从云盘获取文件失败！");
                        pullRecyclerView.loadMoreComplete();
                        pullRecyclerView.refreshComplete();
                    }
                } else {
                    // An empty response body only shows a toast.
                    Toast.makeText(NetResourceActivity.this, "根据文件类型从云盘获取文件数据为空！", Toast.LENGTH_SHORT).show();
                }

            }

            // Network or parse failure: shows a toast, stops both spinners and logs the error.
            // page keeps whatever value it was given before the call.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(NetResourceActivity.this, "网络好像断开咯，快去检查一下吧！", Toast.LENGTH_SHORT).show();
                pullRecyclerView.loadMoreComplete();
                pullRecyclerView.refreshComplete();
                Log.e(TAG, throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }
        });
    }

    @Override
    protected void onResume() {
        // Broadcasts RecorderService.ACTION_RESUME every time this screen returns to the
        // foreground.
        super.onResume();
        Intent intent = new Intent();
        intent.setAction(RecorderService.ACTION_RESUME);
        sendBroadcast(intent);
    }

    /**
     * 根据文件类型或文件名后缀获取文件对应的图标
     */
    private int getFileIcon(String fileName, String ftype) {
        // A non-null suffix wins over the name and is lowercased. For example, "Report.PDF" with a
        // null suffix gives "pdf" from the text after the last dot. A name without a dot and a
        // null suffix gives "null", which falls through to the default icon, and so does an empty
        // suffix even when the name has a dot.
        String t = null;
        if (ftype != null) t = ftype.toLowerCase();
        else if (fileName.contains(".")) {
            t = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        } else {
            t = "null";
        }
        int imgId;
        // Each recognised extension group maps to one drawable; everything else gets
        // cloud_default.
        if ("doc".equals(t) || "docx".equals(t)) {//word
            imgId = R.drawable.cloud_word;
        } else if ("txt".equals(t)) {  //txt
            imgId = R.drawable.cloud_txt;
        } else if ("pdf".equals(t)) {//PDF
            imgId = R.drawable.cloud_pdf;
        } else if ("xls".equals(t) || "xlsx".equals(t)) { //Excel
            imgId = R.drawable.cloud_excel;
        } else if ("ppt".equals(t) || "pptx".equals(t)) {//PPT
            imgId = R.drawable.cloud_ppt;
        } else if ("jpg".equals(t) || "bmp".equals(t) || "gif".equals(t) || "jpeg".equals(t) || "png".equals(t)) {  //图片
            imgId = R.drawable.cloud_picture;
        } else if ("mp3".equals(t) || "amr".equals(t) || "m4a".equals(t)) { //音频
            imgId = R.drawable.cloud_audio;
        } else if ("mp4".equals(t) || "rmvb".equals(t) || "avi".equals(t) || "mov".equals(t)) {  //视频
            imgId = R.drawable.cloud_video;
        } else if ("zip".equals(t) || "rar".equals(t) || "7z".equals(t)) {  //压缩包
            imgId = R.drawable.cloud_rar;
        } else {
            imgId = R.drawable.cloud_default;
        }
        return imgId;
    }

    /**
     * 搜索文件，加载资源
     *
     * @param isRefresh 是否刷新
     */
    private void searchFiles(final boolean isRefresh) {

        // POST search by name with puid, descending order by "d", page, size and the trimmed
        // keyword as kw.
        String url = "http://pan.example/cloud-pan/api/searchByName";
        RequestParams request = new RequestParams(url);

        request.addParameter("puid", userId);
        request.addParameter("orderby", "d");
        request.addParameter("order", "desc");
        request.addParameter("page", String.valueOf(page));
        request.addParameter("size", String.valueOf(PAGE_SIZE));
        request.addParameter("kw", searchEdit.getText().toString().trim());

        // On refresh the old rows are removed right away, so earlier results do not stay on screen
        // while the search runs.
        if (isRefresh) {
            resources.clear();
            adapter.notifyDataSetChanged();
        }

        x.http().post(request, new CommonCallback() {
            @Override
            public void onFinished() {
                // Runs after success, error or cancel, and re-enables the All tab button each
                // time.
                selectAllBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            // Same paging and empty handling as loadDirectory. Entries whose isfile is true get an
            // icon from the suffix; the others are built as folders, so clicking one leaves search
            // mode and browses into it.
            public void handleResult(String result) {
                if (!ObjectUtils.isEmpty(result)) {
                    JSONObject resultJSO = JSONObject.parseObject(result);
                    if (resultJSO.getBoolean("result")) {
                        JSONArray data = resultJSO.getJSONArray("data");
                        if (data != null && data.size() > 0) {
                            pullRecyclerView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);

                            List<NetResource> rss = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject o = data.getJSONObject(i);
                                String fileName = o.getString("name");
                                String suffix = o.getString("suffix");
                                String resId = o.getString("resid");
                                String preview = o.getString("preview");
                                String thumbnail = o.getString("thumbnail");

                                NetResource rs;
                                // This local boolean hides the fileType field inside the loop.
                                boolean fileType = o.getBoolean("isfile");
                                if (fileType) {
                                    int userFileIcon = getFileIcon(fileName, suffix);
                                    rs = new NetResource(userFileIcon, fileName, false, resId, preview, thumbnail, o.toString());
                                } else {
                                    rs = new NetResource(R.drawable.note_latest_share, fileName, true, resId, preview, thumbnail, o.toString());
                                }
                                // Keeps earlier ticks visible on matching search results.
                                if (!selectedResources.isEmpty()) {
                                    for (int j = 0; j < selectedResources.size(); j++) {
                                        if (resId.equalsIgnoreCase(selectedResources.get(j).getResId())) {
                                            rs.setSelected(true);
                                        }
                                    }
                                }
                                rss.add(rs);
                            }
                            boolean hasMore = true;
                            if (rss.size() > 0) {  //将rss整体作为数据源填充到adapter中
                                if (isRefresh) {
                                    resources.clear();
                                    resources.addAll(rss);
                                } else {
                                    resources.addAll(rss);
                                }
                            } else {
                                if (!isRefresh) {
                                    Toast.makeText(NetResourceActivity.this, "已经是最后一行！", Toast.LENGTH_SHORT).show();
                                    hasMore = false;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            pullRecyclerView.loadMoreComplete();
                            pullRecyclerView.refreshComplete();
                            pullRecyclerView.setLoadMoreState(hasMore, false);
                        }else{
                            if(isRefresh) {
                                pullRecyclerView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            }
                            pullRecyclerView.loadMoreComplete();
                            pullRecyclerView.refreshComplete();
                            pullRecyclerView.setLoadMoreState(false, false);
                        }
                    } else {
                        Log.i(TAG, "从云盘获取文件列表信息失败！");
                        pullRecyclerView.loadMoreComplete();
                        pullRecyclerView.refreshComplete();
                    }
                } else {
                    Toast.makeText(NetResourceActivity.this, "从云盘获取文件列表信息数据为空！", Toast.LENGTH_SHORT).show();
                }

            }

            // Shows the same network toast and spinner handling as the other loaders.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(NetResourceActivity.this, "网络好像断开咯，快去检查一下吧！", Toast.LENGTH_SHORT).show();
                pullRecyclerView.loadMoreComplete();
                pullRecyclerView.refreshComplete();
                Log.e(TAG, throwable.toString());
            }
        });
    }

    /**
     * 存储当前文件夹的id
     */
    private String folderId;
    /**
     * 文件目录返回栈：用于上层目录的返回
     */
    List<String> folderStack = new ArrayList<>();
    /**
     * Set by both search paths; cleared by usual(), cancel and folder clicks. It decides where
     * refresh and load-more go.
     */
    private boolean searching = false;
    /**
     * Back-up button, shown only while a non-empty folderId is set.
     */
    private View backFolderBtn;

    /**
     * 加载当前目录资源resources
     * <p/>
     * 如果folderId不为空，显示该目录下的资源，为空显示根目录所有资源
     */
    private void loadDirectory(final boolean isRefresh) {
        //当前目录下的文件和文件夹列表
        String url = "http://203.0.113.10/cloud-pan/api/getDirAndFiles";
        // GET of the folders and files in one folder, sorted by "d" descending, with the same
        // paging parameters.
        RequestParams request = new RequestParams(url);
        request.addParameter("puid", userId);
        request.addParameter("orderby", "d");
        request.addParameter("order", "desc");
        request.addParameter("page", String.valueOf(page));
        request.addParameter("size", String.valueOf(PAGE_SIZE));
        // Inside a folder, the type tabs are hidden and the back button is shown, and the folder
        // id is sent as fldid. At the root the tabs come back and fldid is sent empty.
        if (folderId != null && !TextUtils.isEmpty(folderId)) {
            findViewById(R.id.top_tab).setVisibility(View.GONE);
            backFolderBtn.setVisibility(View.VISIBLE);
            request.addParameter("fldid", folderId);
        } else {
            findViewById(R.id.top_tab).setVisibility(View.VISIBLE);
            backFolderBtn.setVisibility(View.GONE);
            request.addParameter("fldid", "");
        }

        // Clears right away on refresh so the previous folder's rows disappear while the new
        // folder loads.
        if (isRefresh) {
            resources.clear();
            adapter.notifyDataSetChanged();
        }

        Log.i(TAG, request.toString());
        x.http().get(request, new CommonCallback() {
            @Override
            public void onFinished() {
                selectAllBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            // If result is true and data is non-empty, the list is shown and refilled or extended.
            // Empty data on refresh shows noDataView, and paging stops either way. A false flag
            // only stops the spinners.
            public void handleResult(String result) {
                if (!ObjectUtils.isEmpty(result)) {
                    JSONObject resultJSO = JSONObject.parseObject(result);
                    if (resultJSO.getBoolean("result")) {
                        JSONArray data = resultJSO.getJSONArray("data");
                        if (data != null && data.size() > 0) {
                            pullRecyclerView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);

                            List<NetResource> rss = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject o = data.getJSONObject(i);
                                String fileName = o.getString("name");
                                String suffix = o.getString("suffix");
                                String resId = o.getString("resid");
                                String preview = o.getString("preview");
                                String thumbnail = o.getString("thumbnail");
                                NetResource rs;
                                // The isfile flag decides between a file icon chosen by suffix and
                                // a folder row that responds to clicks.
                                boolean fileType = o.getBoolean("isfile");
                                if (fileType) {
                                    int userFileIcon = getFileIcon(fileName, suffix);
                                    rs = new NetResource(userFileIcon, fileName, false, resId, preview, thumbnail, o.toString());
                                } else {
                                    rs = new NetResource(R.drawable.note_latest_share, fileName, true, resId, preview, thumbnail, o.toString());
                                }
                                if (!selectedResources.isEmpty()) {
                                    for (int j = 0; j < selectedResources.size(); j++) {
                                        if (resId.equalsIgnoreCase(selectedResources.get(j).getResId())) {
                                            rs.setSelected(true);
                                        }
                                    }
                                }
                                // Rows are collected first and then merged, so the adapter sees a
                                // single change per page.
                                rss.add(rs);
                            }
                            boolean hasMore = true;
                            if (rss.size() > 0) {  //将rss整体作为数据源填充到adapter中
                                if (isRefresh) {
                                    resources.clear();
                                    resources.addAll(rss);
                                } else {
                                    resources.addAll(rss);
                                }
                            } else {
                                if (!isRefresh) {
                                    Toast.makeText(NetResourceActivity.this, "已经是最后一行！", Toast.LENGTH_SHORT).show();
                                    hasMore = false;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            pullRecyclerView.loadMoreComplete();
                            pullRecyclerView.refreshComplete();
                            pullRecyclerView.setLoadMoreState(hasMore, false);
                        }else{
                            if(isRefresh) {
                                pullRecyclerView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            }
                            pullRecyclerView.loadMoreComplete();
                            pullRecyclerView.refreshComplete();
                            pullRecyclerView.setLoadMoreState(false, false);
                        }
                    } else {
                        Log.i(TAG, "从云盘获取文件列表信息失败！");
                        pullRecyclerView.loadMoreComplete();
                        pullRecyclerView.refreshComplete();
                    }
                } else {
                    Toast.makeText(NetResourceActivity.this, "从云盘获取文件列表信息数据为空！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Network failure shows a toast and stops both spinners; the list keeps its
                // current rows.
                Toast.makeText(NetResourceActivity.this, "网络好像断开咯，快去检查一下吧！", Toast.LENGTH_SHORT).show();
                pullRecyclerView.loadMoreComplete();
                pullRecyclerView.refreshComplete();
                Log.e(TAG, throwable.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The search button follows the keyboard path but does not check for blank text, so an
        // empty keyword is sent as kw.
        if (view.getId() == R.id.search_btn) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            //搜索
            page = 1;
            searchFiles(true);
            searching = true;
            searchBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.cancel_btn) {
            // Cancel reloads the current folder from page 1, leaves search mode, clears the
            // keyword and brings the search button back.
            page = 1;
            loadDirectory(true);
            searching = false;
            searchEdit.setText("");
            cancelBtn.setVisibility(View.GONE);
            searchBtn.setVisibility(View.VISIBLE);
        }
    }
}
