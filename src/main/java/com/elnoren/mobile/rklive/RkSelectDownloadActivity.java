/*
 * Lets the user choose chapters of one course to download for offline use. Each time the screen
 * resumes, it fetches the signed chapter list, copies the download and unzip states stored through
 * RkChapterDao onto it, and shows the list through ChapterAdapter. Any change in selection updates
 * the select-all and download labels. The download button builds a comma-separated list of ids,
 * asks for confirmation on mobile data, fetches download info, starts RkDownloadService, saves the
 * course and chapter rows, reloads, and opens the offline list after one second. EventBus progress
 * and unzip events update the matching rows while the screen is not paused.
 */
package com.elnoren.mobile.rklive;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.event.DownloadProgressEvent;
import com.elnoren.mobile.rklive.event.UnzipFinishedEvent;
import com.elnoren.mobile.study.api.CourseLiveApi;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.Http;
import com.fanzhou.util.SignUtil;
import com.fanzhou.util.ToastUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程章节下载选择页面
 */
public class RkSelectDownloadActivity extends BaseActivity implements View.OnClickListener,
    ChapterAdapter.ChapterSelectListener {
    /**
     * The select-all view's text also serves as its state: toggleSelectAll compares the text with
     * this label to decide whether to select or to clear.
     */
    private static final String selectAllLabel = "全选";
    private static final String cancelSelectAllLabel = "取消全选";
    private static final String downloadLabel = "下载";

    private CToolbar toolbar;
    private TextView selectAllView;
    private TextView downloadView;
    private TextView emptyView;
    private LinearLayout bottomLayout;
    private View loadingView;
    private SwipeRecyclerView downloadListView;

    private ChapterAdapter adapter;

    /**
     * One list shared with the adapter. It is cleared and refilled in place so the adapter's
     * reference stays valid.
     */
    private final List<RkChapterEntity> chapters = new ArrayList<>();
    /**
     * Created during field initialization on the main thread, so the delayed navigation in
     * openOfflineList runs on the main looper.
     */
    private final Handler handler = new Handler();

    private RkCourseInfoEntity courseInfo;
    /**
     * Timestamp from the latest chapter-list response. It is passed to the service and saved on
     * the course and chapter rows.
     */
    private String timestamp;
    private int courseId;
    private String puid;
    private String share;

    /**
     * Set in onPause and cleared in onResume. Both event handlers drop events while it is true,
     * and the next onResume reloads the list anyway.
     */
    private boolean paused = false;
    /**
     * Tags of tasks whose first progress event has already been applied. Nothing removes entries
     * while the activity lives, so later progress events for the same tag are ignored.
     */
    private Set<String> downloadedUrls = new HashSet<>();
    /**
     * Comma-separated ids of the selected chapters, for example "4,7,9". prepareDownload builds it
     * and requestDownloadInfo sends it.
     */
    private String selectedIds = "";
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download);
        init();
    }

    private void init() {
        loadArguments();
        initViews();
        bindListeners();
        // Registered in onCreate and unregistered in onDestroy, so events keep arriving while the
        // screen is paused; the paused flag filters them out.
        registerEventBus();
    }

    private void loadArguments() {
        Intent intent = getIntent();
        // Falls back to 0 when the launching intent has no courseId.
        courseId = intent.getIntExtra("courseId", 0);
        share = intent.getStringExtra("share");
        puid = AccountManager.getInstance().getAccount().getPuid();
    }

    private void initViews() {
        toolbar = findViewById(R.id.title_bar);
        toolbar.getTitleView().setText(R.string.cc_download_title);
        bottomLayout = findViewById(R.id.llo_bottom);
        selectAllView = findViewById(R.id.select_all);
        downloadView = findViewById(R.id.download);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.viewLoading);
        downloadListView = findViewById(R.id.download_listview);
        downloadListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChapterAdapter(chapters);
        downloadListView.setAdapter(adapter);
    }

    private void bindListeners() {
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(View v) {
                if (v == toolbar.getLeftAction()) {
                    finish();
                }
            }
        });
        selectAllView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        adapter.setSelectListener(this);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Reloads on every resume, so coming back from another screen refreshes the download
        // states from the server and the database.
        loadChapters();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    private void loadChapters() {
        loadingView.setVisibility(View.VISIBLE);
        String fid = AccountManager.getInstance().getAccount().getFid();
        // The yyyyMMddHH pattern gives a time down to the hour. The same value is sent as the time
        // parameter and is part of the signed string.
        String time = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        // The signed string repeats the request parameters as key=value pairs in alphabetical key
        // order, joined by &, followed by a bracketed key.
        String body = "courseId=" + courseId + "&fid=" + fid + "&puid=" + puid + "&time=" + time + "&version=" + "v2" +
            "[" + "YOUR_SIGN_KEY" + "]";
        final String sign = SignUtil.sign(body);
        NetworkClient.getInstance().baseUrl("https://lessons.example/")
            .create(CourseLiveApi.class)
            .getChapterList(String.valueOf(courseId), fid, puid, time, "v2", sign)
            .observe(this, new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> resource) {
                    // Only the success and error states are handled; any other state of the
                    // resource is ignored.
                    if (resource.isSuccessful()) {
                        parseCourse(resource.data);
                    } else if (resource.isError()) {
                        ToastUtil.showToast(RkSelectDownloadActivity.this, R.string.cc_offline_chapter_error);
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        downloadListView.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            });
    }
    
    private void parseCourse(String json) {
        // The spinner is hidden first so that every return path below leaves it off.
        loadingView.setVisibility(View.GONE);
        RkCourseEntity courseEntity = null;
        try {
            JSONObject object = new JSONObject(json);
            // getString throws when timestamp or data is missing. The empty catch then leaves
            // courseEntity null, which leads to the empty view below.
            timestamp = object.getString("timestamp");
            String data = object.getString("data");
            if (TextUtils.isEmpty(data)) {
                emptyView.setVisibility(View.VISIBLE);
                downloadListView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                return;
            }
            courseEntity = JsonHelper.getInstance().fromJson(data, RkCourseEntity.class);
        } catch (Exception e) {
        }
        // Reached with null when parsing threw or when the helper returned null.
        if (courseEntity == null) {
            emptyView.setVisibility(View.VISIBLE);
            downloadListView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        courseInfo = courseEntity.getCourseInfoEntity();
        List<RkChapterEntity> chapterList = courseEntity.getChapterList();
        if (chapterList == null || chapterList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            downloadListView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        downloadListView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        // 用数据库中记录的下载和解压状态更新章节
        String selection = "puid=" + puid + " and course_id=" + courseEntity.getId();
        List<RkChapterEntity> downloadedChapters = RkChapterDao.getInstance(this).queryChapters(selection);
        for (RkChapterEntity dbChapter : downloadedChapters) {
            for (RkChapterEntity chapter : chapterList) {
                // Matching relies on RkChapterEntity.equals. Only the download and unzip status
                // are copied from the stored row, and break stops at the first server chapter that
                // matches.
                if (dbChapter.equals(chapter)) {
                    chapter.setDownloadStatus(dbChapter.getDownloadStatus());
                    chapter.setUnzipStatus(dbChapter.getUnzipStatus());
                    break;
                }
            }
        }
        // Replaces the contents in place so the adapter, which holds this list, sees the new rows.
        chapters.clear();
        chapters.addAll(chapterList);
        adapter.notifyDataSetChanged();
    }

    private void startDownload(String json) {
        try {
            JSONObject dataObject = new JSONObject(json);
            // Expects a data array of download parameters. An empty array means no download
            // address came back, and the method stops there.
            JSONArray jsonArray = dataObject.getJSONArray("data");
            int length = jsonArray.length();
            if (length == 0) {
                ToastUtil.showToast(this, R.string.cc_no_download_url);
                return;
            }
            List<Rk46LiveParams> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                String json1 = jsonArray.getString(i);
                Rk46LiveParams param = JsonHelper.getInstance().fromJson(json1, Rk46LiveParams.class);
                list.add(param);
            }
            Intent intent = new Intent(this, RkDownloadService.class);
            // 保存时间戳
            intent.putExtra("time_stamp", timestamp);
            // 保存课程信息
            intent.putExtra("course_info", courseInfo);
            // 保存章节信息
            ArrayList<RkChapterEntity> chapterList = new ArrayList<>();
            // Reads the selection when the response arrives, not when the button was pressed. Rows
            // deselected in the meantime by status events are left out.
            for (RkChapterEntity chapter : chapters) {
                if (chapter.isSelected()) {
                    chapterList.add(chapter);
                }
            }
            intent.putParcelableArrayListExtra("chapter_info", chapterList);

            // 下载信息
            Map<String, String> downloadInfoMap = new HashMap<>(length);
            Map<String, String> subRoomIdMap = new HashMap<>(length);
            for (Rk46LiveParams param : list) {
                String url = param.getOfflineUrl();
                // Missing addresses become empty strings, so the url map never holds null.
                url = TextUtils.isEmpty(url) ? "" : url;
                // Both maps are keyed by the parameter's tag, and saveDownloadRecords looks them
                // up with each chapter's getTag. The two tags must agree for the url and sub-room
                // id to be found.
                downloadInfoMap.put(param.getTag(), url);
                subRoomIdMap.put(param.getTag(), param.getSub_roomid());
            }
            // Cast to Serializable so the whole map goes into the intent as one extra.
            intent.putExtra("download_info", (Serializable) downloadInfoMap);
            // 密码信息
            intent.putExtra("password_info", (Serializable) subRoomIdMap);
            // 分享信息
            intent.putExtra("share_info", share);
            startService(intent);
            // 保存对应的数据库记录
            saveDownloadRecords(courseInfo, timestamp, share, chapterList, downloadInfoMap,
                subRoomIdMap);
            // 跳转
            openOfflineList();
        } catch (Exception e) {
            // Any failure from parsing onward is only printed: no toast is shown, and the offline
            // list is not opened.
            e.printStackTrace();
        }
    }

    private void saveDownloadRecords(RkCourseInfoEntity course, String timeStamp,
        String share, ArrayList<RkChapterEntity> chapters,
        Map<String, String> downloadInfoMap, Map<String, String> subRoomIdMap) {
        // The course gets the same timestamp, share value and account puid as its chapters before
        // it is saved.
        course.setTimeStamp(timeStamp);
        course.setShare(share);
        course.setPuid(AccountManager.getInstance().getAccount().getPuid());
        CourseDao.getInstance(RkSelectDownloadActivity.this.getApplicationContext())
            .saveCourse(course);
        for (RkChapterEntity chapter : chapters) {
            chapter.setClassify(course.getClassify());
            // Saved as RUNNING by its enum ordinal, with unzip status 0. Because that ordinal is
            // not -1, these chapters no longer count as downloadable once the list reloads.
            chapter.setDownloadStatus(StatusUtil.Status.RUNNING.ordinal());
            chapter.setUnzipStatus(0);
            chapter.setCourseName(course.getCourseName());
            chapter.setTimeStamp(timeStamp);
            chapter.setShare(share);
            chapter.setExpiryTime(course.getExpiryTime());
            chapter.setStartDownload(1);
            // Null when the response had no entry for this chapter's tag.
            String downloadUrl = downloadInfoMap.get(chapter.getTag());
            chapter.setDownloadUrl(downloadUrl);
            chapter.setPuid(AccountManager.getInstance().getAccount().getPuid());
            String subRoomId = subRoomIdMap.get(chapter.getTag());
            chapter.setSubRoomId(subRoomId);
            // saveChapter updates the row when one with the same puid, id and course_id already
            // exists, so downloading a chapter again overwrites its old record.
            RkChapterDao.getInstance(RkSelectDownloadActivity.this.getApplicationContext())
                .saveChapter(chapter);
        }
        // 刷新列表
        loadChapters();
    }
    
    @Subscribe
    public void updateDownloadStatus(DownloadProgressEvent event) {
        if (paused) {
            return;
        }
        DownloadTask task = event.getTask();
        // The tag is expected in the form courseId_chapterId, the same key that
        // updateChapterStatus builds for each row, for example "12_3".
        final String key = task.getTag().toString();
        if (!downloadedUrls.contains(key)) {
            downloadedUrls.add(key);
            StatusUtil.Status status = StatusUtil.getStatus(task);
            // Writes the task's current status ordinal together with unzip status 0.
            updateChapterStatus(key, status.ordinal(), 0);
        }
    }
    
    @Subscribe
    public void unZipFinished(UnzipFinishedEvent event) {
        if (paused) {
            return;
        }
        // Every unzip event marks the chapter COMPLETED with unzip status 1, whatever status the
        // row had before.
        updateChapterStatus(event.getTag(), StatusUtil.Status.COMPLETED.ordinal(), 1);
    }

    private void updateChapterStatus(String key, int status, int unzipStatus) {
        int size = chapters.size();
        int position = 0;
        RkChapterEntity entity = null;
        // Linear search for the first row whose courseId_id key equals the event's key.
        for (int i = 0; i < size; i++) {
            RkChapterEntity item = chapters.get(i);
            String tag = item.getCourseId() + "_" + item.getId();
            if (key.equals(tag)) {
                position = i;
                entity = item;
                break;
            }
        }
        // A key with no matching row, such as one from another course, leaves the list unchanged.
        if (entity == null) {
            return;
        }
        entity.setDownloadStatus(status);
        entity.setUnzipStatus(unzipStatus);
        // The row is deselected and the labels are counted again, because a status other than -1
        // removes the chapter from the downloadable count.
        entity.setSelected(false);
        adapter.notifyItemChanged(position);
        onSelectionChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all:
                toggleSelectAll();
                break;
            case R.id.download:
                prepareDownload();
                break;
            default:
                break;
        }
    }

    /**
     * 数一数没有下载的数目
     */
    private int countNotDownloaded() {
        int count = 0;
        for (RkChapterEntity chapter : chapters) {
            // Only status -1 counts. Every status ordinal this class writes is 0 or more, so those
            // chapters are left out.
            if (chapter.getDownloadStatus() == -1) {
                count++;
            }
        }
        return count;
    }

    private void toggleSelectAll() {
        // For example, with 5 chapters of which 2 still have status -1, this branch selects those
        // 2, and updateButtons(2) shows 取消全选 and 下载(2). If none is at -1, nothing is selected and
        // the labels stay 全选 and 下载.
        if (selectAllLabel.equals(selectAllView.getText())) {
            int count = countNotDownloaded();
            updateButtons(count);
            int size = chapters.size();
            for (int i = 0; i < size; i++) {
                RkChapterEntity entity = chapters.get(i);
                if (entity.getDownloadStatus() == -1) {
                    // 只选中未下载的章节
                    entity.setSelected(true);
                } else {
                    entity.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            updateButtons(0);
            int size = chapters.size();
            for (int i = 0; i < size; i++) {
                RkChapterEntity entity = chapters.get(i);
                entity.setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 收集选中的章节并准备下载
     */
    private void prepareDownload() {
        StringBuilder stringBuilder = new StringBuilder();
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            RkChapterEntity chapter = chapters.get(i);
            // Every selected row is added, whatever its download status.
            if (chapter.isSelected()) {
                stringBuilder.append(chapter.getId());
                stringBuilder.append(",");
            }
        }
        // An empty builder means no row is selected.
        if (TextUtils.isEmpty(stringBuilder)) {
            ToastUtil.showToast(this, R.string.cc_select_download);
            return;
        }
        // Removes the trailing comma: "4,7," becomes "4,7".
        selectedIds = stringBuilder.substring(0, stringBuilder.length() - 1);
        showDownloadConfirm();
    }

    private void requestDownloadInfo() {
        String fid = AccountManager.getInstance().getAccount().getFid();
        String time = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        // chapterId comes first, which keeps the alphabetical key order used when signing the
        // chapter-list request.
        String body = "chapterId=" + selectedIds + "&courseId=" + courseId + "&fid=" + fid + "&puid=" + puid +
            "&time=" + time + "&version=" + "v2" + "[" + "YOUR_SIGN_KEY" + "]";
        final String sign = SignUtil.sign(body);
        NetworkClient.getInstance().baseUrl("https://lessons.example/")
            .create(CourseLiveApi.class)
            .getResourceInfo(puid, String.valueOf(courseId), selectedIds, fid, time, "v2", sign)
            .observe(this, new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> resource2) {
                    if (resource2.isSuccessful()) {
                        // On success, startDownload parses the response body and continues.
                        startDownload(resource2.data);
                    } else if (resource2.isError()) {
                        ToastUtil.showToast(RkSelectDownloadActivity.this, R.string.cc_download_info_error);
                    }
                }
            });
    }

    private void openOfflineList() {
        // Waits one second on the main-thread handler. This activity is not finished, so pressing
        // back returns here and onResume reloads the list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(RkSelectDownloadActivity.this, RkOffLineDownloadActivity.class);
                RkSelectDownloadActivity.this.startActivity(intent);
            }
        }, 1000);
    }

    private void showDownloadConfirm() {
        // With no network, only a toast is shown. On mobile data, the request waits for the
        // dialog's confirm button. On any other connection, it is sent at once.
        if (Http.isNetworkAvailable(this)) {
            if (Http.isMobileConnected(this)) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setMessage(getString(R.string.cc_download_in_mobile));
                confirmDialog.setCancelable(true);
                confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtil.showToast(RkSelectDownloadActivity.this, R.string.cc_download_enqueue);
                        requestDownloadInfo();
                    }
                });
                confirmDialog.show();
            } else {
                ToastUtil.showToast(this, R.string.cc_download_enqueue);
                requestDownloadInfo();
            }
        } else {
            ToastUtil.showToast(this, R.string.cc_download_no_network);
        }
    }

    /**
     * 选中项数据集发生变化时
     */
    @Override
    public void onSelectionChanged() {
        // Called by the adapter and by updateChapterStatus. It counts only rows that are both
        // selected and still at status -1.
        int size = chapters.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            RkChapterEntity entity = chapters.get(i);
            if (entity.getDownloadStatus() == -1 && entity.isSelected()) {
                count++;
            }
        }
        updateButtons(count);
    }

    /**
     * 更新标签和按钮
     */
    private void updateButtons(int count) {
        // A negative count changes nothing. For example, with 3 undownloaded chapters, a count of
        // 3 gives 取消全选 and 下载(3), while a count of 2 gives 全选 and 下载(2).
        if (count == 0) {
            selectAllView.setText(selectAllLabel);
            downloadView.setText(downloadLabel);
        } else if (count > 0) {
            int notDownloadCount = countNotDownloaded();
            selectAllView.setText(count == notDownloadCount ? cancelSelectAllLabel : selectAllLabel);
            downloadView.setText(downloadLabel + "(" + count + ")");
        }
    }
}
