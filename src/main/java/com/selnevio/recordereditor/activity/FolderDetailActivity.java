/*
 * Browses a remote folder tree as a paged pull-to-refresh list, starting at the resource passed in
 * the "item" extra. loadFiles sends the user id, page, page size and current folder id in a GET
 * request, and merges the JSON reply into the resources list that backs the adapter. Opening a
 * folder pushes its id onto folderStack and reloads from page 1. The back-up button pops the stack
 * and reloads the new top, falling back to the root item when the stack is empty. The callbacks
 * share page and requestSeq: paging advances page before a request and rolls it back on failure,
 * and only the newest request's reply is applied. Tapping a file opens its preview in
 * WebPageActivity.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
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
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.NetResourceAdapter;
import com.selnevio.recordereditor.entity.NetResource;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/recordereditor/activity/FolderDetailActivity")
public class FolderDetailActivity extends BaseActivity {
    /**
     * Sent as the size of each page request and also given to the list widget as its load-more
     * count.
     */
    public static final int PAGE_SIZE = 20;
    private PullToRefreshRecyclerView listView;
    private NetResourceAdapter resourceAdapter;
    /**
     * 刷新列表回调接口
     */
    private RefreshListener refreshListener;
    private ItemDividerDecoration decoration;

    /**
     * Backing list for the adapter: fresh loads clear it and load-more appends to it.
     */
    private List<NetResource> resources = new ArrayList<>();

    protected int page = 1; // 默认从第1页面加载
    /** Incremented per request; only the latest request's response is applied. */
    private int requestSeq;
    private String currentFolderId;
    private TextView emptyText;
    private SharedPreferences prefs;

    private String userId;
    private VoiceNoteItem note;
    private View backFolderButton;

    /** 用于进入文件夹时保存路径以便回退 */
    List<String> folderStack = new ArrayList<>();
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.floder_detail_layout);
        // Read without a null check; the item's resId serves as the root folder and its file name
        // as the title.
        note = (VoiceNoteItem) getIntent().getSerializableExtra("item");
        prefs = getSharedPreferences("elnoren_userinfo_share_prefrence",MODE_PRIVATE);
        // Falls back to an empty string when no id was stored; it is sent as puid on every
        // request.
        userId=prefs.getString("login_user_id", "");
        emptyText = findViewById(R.id.tv_no_data);
        backFolderButton = findViewById(R.id.back_up_folder);
        backFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the folder being shown. For example, stack [root, A, B] becomes [root, A]
                // and A is loaded, with the button still visible because the depth 2 is above 1.
                // One more press leaves [root], loads root and hides the button.
                if(folderStack.size() > 0) {
                    folderStack.remove(folderStack.size() - 1);
                }

                if(folderStack.size() > 0){
                    // 进入上一层目录
                    currentFolderId = folderStack.get(folderStack.size()-1);
                }else {
                    // The stack is now empty, so this falls back to the root item without pushing
                    // it again.
                    currentFolderId = note.getResId();
                }
                // The newly current folder is reloaded from its first page, which replaces the
                // rows.
                page = 1; //重新加载数据
                loadFiles(true);
            }
        });
        titleText = findViewById(R.id.top_title);
        titleText.setText(note.getFileName());
        findViewById(R.id.net_select_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderDetailActivity.this.finish();
            }
        });
        this.initViews();

        page = 1; //重新加载数据
        currentFolderId = note.getResId();
        // The root id is pushed first, so the stack depth is the number of opened levels plus one,
        // which loadFiles uses to decide whether the back-up button shows.
        folderStack.add(currentFolderId);
        loadFiles(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 创建一个Intent
        Intent intent = new Intent();
        intent.setAction(RecorderService.ACTION_ACTIVITY_RESUME);
        sendBroadcast(intent);//sendBroadcast方法的参数就是intent对象
    }

    private void initViews() {
        listView = findViewById(R.id.source_list);

        /** 刷新列表回调接口 */
        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                loadFiles(true);
            }

            @Override
            public void onLoadMore() {
                loadFiles(false);
            }
        };

        resourceAdapter = new NetResourceAdapter(this, resources, new NetResourceAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(int position) {
                // Only folders react here; file taps go to the resource click listener below. The
                // tapped folder becomes current and is pushed so that back-up can return to its
                // parent.
                NetResource resource=resources.get(position);
                if (resource != null) {
                    if (resource.isFolder()) {
                        //是否是目录
                        page = 1; //重新加载数据
                        currentFolderId = resource.getResId();
                        folderStack.add(currentFolderId);
                        loadFiles(true);
                    }
                }
            }
        });
        resourceAdapter.setOnResourceClickListener(new NetResourceAdapter.OnResourceClickListener() {
            @Override
            public void onResourceClick(int position) {
                NetResource resource = resources.get(position);
                // The preview URL, name and id travel as the extras url, title and resId.
                Intent intent = new Intent(FolderDetailActivity.this, WebPageActivity.class);
                intent.putExtra("url",resource.getPreview());
                intent.putExtra("title", resource.getName());
                intent.putExtra("resId", resource.getResId());
                FolderDetailActivity.this.startActivity(intent);
            }
        });
        LoadMoreFooter2 loadMoreFooter = new LoadMoreFooter2(this, listView.getRecyclerView());
        loadMoreFooter.setLoadingText(getResources().getString(R.string.loading));
        loadMoreFooter.setFooterHeight(100);
        listView.setLoadMoreCount(PAGE_SIZE);
        listView.setLoadMoreFooter(loadMoreFooter);
        listView.initLayout();
        listView.setSwipeEnable(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setRefreshListListener(refreshListener);
        // Paging advances page before delegating to loadFiles(false). If that request fails,
        // onError steps page back, so a retry asks for the same page.
        listView.setPagingableListener(new PullToRefreshRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                FolderDetailActivity.this.page ++;
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }
        });
        // Pull-to-refresh restarts from page 1 and replaces the rows.
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        decoration=new ItemDividerDecoration(this,1);
        listView.getRecyclerView().addItemDecoration(decoration);
        // The list widget shows this empty view itself; emptyText is a separate view that
        // handleResponse toggles.
        View emptyView = View.inflate(this,R.layout.no_data_tip_layout,null);
        listView.setEmptyView(emptyView);
        listView.setLoadmoreString(getResources().getString(R.string.loading));
        listView.setAdapter(resourceAdapter);
    }

    /**
     * When isFresh is true the reply replaces the list; when false the page held in page is
     * appended. Callers set page before calling.
     */
    private void loadFiles(boolean isFresh) {
        RequestParams request = new RequestParams("http://203.0.113.10/disk/api/getDirAndFiles");
        request.addParameter("puid", userId);
        request.addParameter("orderby", "d");
        request.addParameter("order", "desc");
        request.addParameter("page", String.valueOf(page));
        request.addParameter("size", String.valueOf(PAGE_SIZE));
        // A null or empty folder id asks for the top level and hides the back-up button. Otherwise
        // the button shows only when more than one level is on the stack.
        if (currentFolderId == null || TextUtils.isEmpty(currentFolderId)) {
            backFolderButton.setVisibility(View.GONE);
            request.addParameter("fldid", "");
        } else {
            if(folderStack.size() > 1){
                backFolderButton.setVisibility(View.VISIBLE);
            }else {
                backFolderButton.setVisibility(View.GONE);
            }
            request.addParameter("fldid", currentFolderId);
        }

        // Fresh loads empty the list before the request goes out, so the old folder's rows vanish
        // while the new ones load.
        if (isFresh) {
            resources.clear();
            resourceAdapter.notifyDataSetChanged();
        }

        // Each call takes a new sequence number, and the callbacks compare it with requestSeq so
        // that a reply for a folder already left is dropped. For example, if folder A is opened
        // (id 4) and then B (id 5), A's reply sees 4 != 5 and returns.
        final int requestId = ++requestSeq;
        x.http().get(request, new Callback.CommonCallback() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(final Object res) {
                if (requestId != requestSeq) {
                    return;
                }
                // The reply body is cast to String.
                handleResponse((String) res);
            }

            // Expects a JSON object with a boolean result and a data array whose items carry name,
            // suffix, resid, preview, thumbnail and isfile.
            public void handleResponse(String res) {
                if (!ObjectUtils.isEmpty(res)) {
                    JSONObject msgJson = JSON.parseObject(res);
                    if (msgJson.getBoolean("result")) {
                        JSONArray dataArray = msgJson.getJSONArray("data");
                        if (dataArray != null && dataArray.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            int dataSize = dataArray.size();
                            String dataItem, dataItemSuffix, dataFileId, dataFilePreview, thumbnail;
                            JSONObject json;
                            boolean isFile;
                            List<NetResource> dataList = new ArrayList<>();
                            for (int i = 0; i < dataSize; i++) {
                                json = dataArray.getJSONObject(i);
                                dataItem = json.getString("name");
                                dataItemSuffix = json.getString("suffix");
                                dataFileId = json.getString("resid");
                                dataFilePreview = json.getString("preview");
                                thumbnail = json.getString("thumbnail");
                                isFile = json.getBoolean("isfile");
                                // Files get an icon from their extension. Folders share one icon
                                // and are flagged true so that onFolderClick opens them.
                                if (isFile) {
                                    dataList.add(new NetResource(getFileIconRes(dataItem, dataItemSuffix), dataItem, false, dataFileId,
                                            dataFilePreview, thumbnail, json.toString()));
                                } else {
                                    dataList.add(new NetResource(R.drawable.note_latest_share,dataItem, true, dataFileId,
                                            dataFilePreview, thumbnail, json.toString()));
                                }
                            }

                            boolean isHasMore = true;
                            if (dataList.size() > 0) {
                                // On refresh the rows are replaced; on load-more the page is
                                // appended after the rows already shown.
                                if (isFresh) {
                                    resources.clear();
                                    resources.addAll(dataList);
                                } else {
                                    resources.addAll(dataList);
                                }
                            } else if (!isFresh) {
                                Toast.makeText(FolderDetailActivity.this, "已经是最后一行！", Toast.LENGTH_SHORT).show();
                                isHasMore = false;
                            }

                            // Ends both spinners and keeps load-more enabled after a non-empty
                            // page.
                            resourceAdapter.notifyDataSetChanged();
                            listView.refreshComplete();
                            listView.loadMoreComplete();
                            listView.setLoadMoreState(isHasMore, false);
                        } else {
                            // An empty page on refresh shows emptyText in place of the list, while
                            // on load-more the rows already shown stay. In both cases further
                            // paging is switched off.
                            if (isFresh) {
                                listView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            listView.refreshComplete();
                            listView.loadMoreComplete();
                            listView.setLoadMoreState(false, false);
                        }
                    } else {
                        // A false result ends both spinners and turns off load-more, leaving the
                        // rows as they are.
                        listView.refreshComplete();
                        listView.loadMoreComplete();
                        listView.setLoadMoreState(false, false);
                    }
                } else {
                    // An empty body only shows a toast.
                    Toast.makeText(FolderDetailActivity.this, "获取文件列表信息数据为空！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable err, boolean isOnCallback) {
                // The toast appears for every failure, including replies to older requests; the
                // rollback below runs only for the latest request.
                Toast.makeText(FolderDetailActivity.this, "网络好像断开咯，快去检查一下吧！", Toast.LENGTH_SHORT).show();
                if (requestId != requestSeq) {
                    return;
                }
                // Undoes the page++ made by the load-more listener, so the same page is requested
                // next time.
                if (!isFresh) {
                    page--;
                }
                listView.refreshComplete();
                listView.loadMoreComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    /**
     * Picks a drawable by lower-cased extension, taking suffix when it is present and otherwise
     * the text after the last dot in name. For example, with suffix null and name "Report.DOCX",
     * lastIndexOf gives 6, the substring from 7 is "DOCX", which lowers to "docx", so the result
     * is cloud_word.
     */
    private int getFileIconRes(String name, String suffix) {
        String typeFile;
        if (suffix != null) {
            typeFile = suffix.toLowerCase();
        } else {
            if (name.contains(".")) {
                int index = name.lastIndexOf(".") + 1;
                typeFile = name.substring(index);
                typeFile = typeFile.toLowerCase();
            } else {
                // A name without a dot gets a marker that matches no case below, so it falls
                // through to the default icon.
                typeFile = "null";
            }
        }
        if ("doc".equals(typeFile) || "docx".equals(typeFile)) {
            //word
            return R.drawable.cloud_word;
        } else if ("txt".equals(typeFile)) {
            //txt
            return R.drawable.cloud_txt;
        } else if ("pdf".equals(typeFile)) {
            //pdf
            return R.drawable.cloud_pdf;
        } else if ("xls".equals(typeFile) || "xlsx".equals(typeFile)) {
            //excel
            return R.drawable.cloud_excel;
        } else if ("ppt".equals(typeFile) || "pptx".equals(typeFile)) {
            //ppt
            return R.drawable.cloud_ppt;
        } else if ("jpg".equals(typeFile) || "bmp".equals(typeFile)
                || "gif".equals(typeFile)|| "jpeg".equals(typeFile)
                || "png".equals(typeFile)) {
            //picture
            return R.drawable.cloud_picture;
        } else if ("mp3".equals(typeFile) || "amr".equals(typeFile)
                || "m4a".equals(typeFile)) {
            //audio
            return R.drawable.cloud_audio;
        } else if ("mp4".equals(typeFile) || "rmvb".equals(typeFile)
                || "avi".equals(typeFile)|| "mov".equals(typeFile)) {
            //video
            return R.drawable.cloud_video;
        } else if ("zip".equals(typeFile) || "rar".equals(typeFile)
                || "7z".equals(typeFile)) {
            //archive
            return R.drawable.cloud_rar;
        } else {
            // Any extension not listed above, including a suffix that is present but unknown, uses
            // the default icon.
            return R.drawable.cloud_default;
        }
    }
}
