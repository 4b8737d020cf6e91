/*
 * Shows the signed-in account's courses that have at least one chapter downloaded and unzipped,
 * lets the user swipe-delete a course, and shows a banner counting chapters still downloading or
 * waiting to unzip. On create it requests a timestamp from the server behind a loading view. When
 * that request succeeds or fails, refreshData rebuilds courseList from the local course and
 * chapter tables, first writing a new timestamp into any course row that holds a different one.
 * onResume repeats the rebuild unless the request is still in flight, and EventBus events refresh
 * the list or remove a course's data. Deleting a course that has a pending or running chapter
 * posts StartDownloadEvents for its chapter tags instead of deleting its rows directly.
 */
package com.elnoren.mobile.rklive;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.util.StorageUtils;
import com.elnoren.mobile.rklive.event.CancelDownloadEvent;
import com.elnoren.mobile.rklive.event.StartDownloadEvent;
import com.elnoren.mobile.rklive.event.UnzipFinishedEvent;
import com.elnoren.mobile.study.api.CourseLiveApi;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.FileUtil;
import com.fanzhou.util.ToastUtil;
import com.liulishuo.okdownload.StatusUtil;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class RkOffLineDownloadActivity extends BaseActivity {

    private CToolbar toolbar;
    private TextView tvRemainingSpace;
    private SwipeRecyclerView rvCourse;
    private CourseAdapter courseAdapter;
    private RkNoOffLineDownloadLayout noDownloadLayout;//无下载数据
    private RkOffLineDownloadingLayout downloadingLayout;//下载中
    private View loadingView;//接口获取课程更新loading
    private final List<RkCourseInfoEntity> courseList = new ArrayList<>();
    /**
     * Holds tags of chapters that are not yet downloaded, or downloaded but not unzipped; its size
     * is the banner's count, and refreshDownloading rebuilds it from the database.
     */
    private final Set<String> downloadingTags = new HashSet<>();//下载中的内容
    /**
     * Created with the activity on the main thread, so runnables posted here may touch views.
     */
    private final Handler handler = new Handler();//用于更新ui
    /**
     * Reused only to measure the delete label's width in createMenuItem.
     */
    private Paint paint = new Paint();//计算长度使用

    /**
     * True while the timestamp request is in flight; onResume skips refreshData then, so the list
     * is built once, when the response arrives.
     */
    private boolean isLoading;//是否在获取接口中
    /**
     * Keeps the last scheduled hide so that a later nonzero count can cancel it before the banner
     * disappears.
     */
    private Runnable hideDownloadingRunnable;//延迟隐藏下载中提示
    /**
     * An empty value means no server timestamp is known, and loadCourses then leaves the stored
     * course timestamps unchanged.
     */
    private String timestamp = "";//从接口获取的更新时间戳

    //监听delete点击
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // adapterPosition indexes courseList, the list the adapter shows, so this list must
            // stay in step with the rows on screen.
            RkCourseInfoEntity courseInfoEntity = courseList.get(adapterPosition);
            //检查是否在解压
            boolean isUnZiping = isUnzipping(courseInfoEntity);
            // A course is not deleted while any of its chapters is unzipping; the menu is closed
            // and the row stays.
            if (isUnZiping) {
                ToastUtil.showToast(getApplicationContext(), R.string.ys_unziping);
                menuBridge.closeMenu();
                return;
            }
            int courseId = courseInfoEntity.getId();
            // The row is removed from the list before any database work, so it disappears at once
            // even when the deletion itself waits for cancelled downloads.
            courseList.remove(courseInfoEntity);
            //有可能有下载中的章节
            courseAdapter.notifyDataSetChanged();
            updateEmptyView();

            //检查是否在下载中
            List<String> needDeleteTags = collectPendingTags(courseId);
            // collectPendingTags never returns null; it returns an empty list when no chapter of
            // the course is pending or running, and only then is the data removed here.
            if (needDeleteTags == null || needDeleteTags.isEmpty()) {
                //删除课程信息
                deleteCourseData(courseId);
                updateEmptyView();
                refreshDownloading();//刷新正在下载提示
            } else {
                // Each chapter tag of the course gets a StartDownloadEvent with true; the course
                // and chapter rows stay in the database here, and cancelDownloadResult deletes
                // them when a CancelDownloadEvent comes in.
                for (String tag : needDeleteTags) {
                    EventBus.getDefault().post(new StartDownloadEvent(tag, true));
                }
            }
            menuBridge.closeMenu();
        }
    };
    /**
     * Set by onPause and cleared by onResume; the event handlers check it to skip view updates
     * while the page is hidden.
     */
    private boolean isPaused;//当前页面是否不在前台

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_offline_download);

        init();
    }

    private void init() {
        // Views must exist before listeners are attached to them, and the event bus is registered
        // before the request so events arriving meanwhile are received.
        initViews();
        initListeners();
        registerEventBus();
        fetchTimestamp();
    }

    private void initViews() {
        toolbar = findViewById(R.id.title_bar);
        toolbar.getTitleView().setText(R.string.offline_download);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.getRightAction().setText(R.string.cc_download_manager);
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.color_333333));

        tvRemainingSpace = findViewById(R.id.remaining_space);
        updateRemainingSpace();
        noDownloadLayout = findViewById(R.id.no_offline_download_layout);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("您还没有下载课程\n快到 我的课程 中下载吧~");
        // Offsets 12 to 16 cover the four characters 我的课程 in the tip text, so editing the text
        // means moving them too.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                .color_cc_publisher)), 12, 16, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        noDownloadLayout.setTipText(spannableStringBuilder);
        noDownloadLayout.setVisibility(View.GONE);

        downloadingLayout = findViewById(R.id.offline_downloading);
        downloadingLayout.setVisibility(View.GONE);

        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);

        rvCourse = findViewById(R.id.downloaded_course_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvCourse.setLayoutManager(layoutManager);
        rvCourse.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), R.drawable.bg_cc_course_delete));
            }
        });
        rvCourse.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                RkCourseInfoEntity courseInfoEntity = courseList.get(adapterPosition);
                // Remaining time is compared as text; either of these two values stops the chapter
                // page from opening.
                if ("系统时间有误".equals(courseInfoEntity.getRemainingTime()) || "0".equals(courseInfoEntity.getRemainingTime())) {
                    //过期了 无法跳转
                    return;
                }
                Intent intent = new Intent(RkOffLineDownloadActivity.this, RkOffLineDownloadChapterActivity.class);
                intent.putExtra("courseId", courseInfoEntity.getId());
                startActivity(intent);
            }
        });
        rvCourse.setOnItemMenuClickListener(menuClickListener);

        courseAdapter = new CourseAdapter(this, courseList);
        rvCourse.setAdapter(courseAdapter);
    }

    //计算按钮长度
    private SwipeMenuItem createMenuItem(String name, int backgroundColor) {
        paint.setTextSize(DisplayUtils.spToPx(this, 16.0F));
        int textLength = (int) paint.measureText(name);
        int width = textLength + DisplayUtils.dp2px(this, 24.0F);
        return new SwipeMenuItem(this)
                .setBackground(backgroundColor)
                .setText(name)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns true as soon as any chapter tag of the course is reported by UnzipStateChecker; a
     * course with no chapter rows gives false.
     */
    private boolean isUnzipping(RkCourseInfoEntity courseInfoEntity) {
        String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseInfoEntity.getId();
        List<RkChapterEntity> chapters = RkChapterDao.getInstance(this).queryChapters(selection);
        for (RkChapterEntity rkChapterEntity : chapters) {
            if (UnzipStateChecker.isUnzipping(rkChapterEntity.getTag())) {
                return true;
            }
        }
        return false;
    }

    //删除课程/章节
    private void deleteCourseData(int courseId) {
        CourseDao.getInstance(this).deleteCourse(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(courseId));
        String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId;
        List<RkChapterEntity> chapters = RkChapterDao.getInstance(this).queryChapters(selection);
        for (RkChapterEntity rkChapterEntity : chapters) {
            if (!TextUtils.isEmpty(rkChapterEntity.getFilePath())) {
                FileUtil.delete(new File(rkChapterEntity.getFilePath() + ".zip"));
                FileUtil.delete(new File(rkChapterEntity.getFilePath()));
            }
            RkChapterDao.getInstance(this).deleteChapter(AccountManager.getInstance().getAccount().getPuid(), "" + rkChapterEntity.getCourseId(), "" + rkChapterEntity.getId());
        }
    }

    //课程有下载中章节时 收集该课程全部章节的tag
    private List<String> collectPendingTags(int courseId) {
        List<String> tags = new ArrayList<>();
        String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId;
        List<RkChapterEntity> chapters = RkChapterDao.getInstance(this).queryChapters(selection);
        if (chapters == null || chapters.isEmpty()) {
            return tags;
        }
        boolean hasPendingOrRunning = false;
        for (RkChapterEntity rkChapterEntity : chapters) {
            if (rkChapterEntity.getDownloadStatus() == StatusUtil.Status.PENDING.ordinal() ||
                    rkChapterEntity.getDownloadStatus() == StatusUtil.Status.RUNNING.ordinal()) {
                hasPendingOrRunning = true;
                break;
            }
        }
        if (hasPendingOrRunning) {
            for (RkChapterEntity rkChapterEntity : chapters) {
                tags.add(rkChapterEntity.getTag());
            }
        }
        return tags;
    }

    //取消下载任务
    @Subscribe
    public void cancelDownloadResult(final CancelDownloadEvent event) {
        // The cleanup runs on the main thread 500 ms after the event. While paused only the course
        // data is removed; onResume rebuilds the list from the database.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The part of the tag before the first underscore is taken as the course id, so a
                // tag of 123_45 deletes course 123; a non-numeric prefix makes Integer.valueOf
                // throw.
                String courseKey = event.getTag();
                String[] splitKeys = courseKey.split("_");
                String courseId = splitKeys[0];
                deleteCourseData(Integer.valueOf(courseId));
                if (isPaused) {
                    return;
                }
                updateEmptyView();
                refreshDownloading();//刷新正在下载提示
            }
        }, 500);
    }

    //可下载课程隐藏状态
    private void updateEmptyView() {
        // Also called after rows are removed, so the empty tip appears as soon as the last course
        // is deleted.
        if (courseList.isEmpty()) {
            noDownloadLayout.setVisibility(View.VISIBLE);
            rvCourse.setVisibility(View.GONE);
        } else {
            noDownloadLayout.setVisibility(View.GONE);
            rvCourse.setVisibility(View.VISIBLE);
        }
        //顺便更新剩余空间
        updateRemainingSpace();
    }

    private void initListeners() {
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(View view) {
                if (view == toolbar.getLeftAction()) {
                    finish();
                }else if (view == toolbar.getRightAction()){
                    Intent intent = new Intent(RkOffLineDownloadActivity.this , RkDownloadManagerActivity.class);
                    startActivity(intent);
                }
            }
        });
        downloadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RkOffLineDownloadActivity.this , RkDownloadManagerActivity.class);
                startActivity(intent);
            }
        });
    }

    //整合数据显示
    private void refreshData() {
        // courseList is cleared and refilled in place because the adapter holds this same list
        // object.
        List<RkCourseInfoEntity> courses = loadCourses();
        courseList.clear();
        courseList.addAll(courses);
        courseAdapter.notifyDataSetChanged();
        updateEmptyView();
        refreshDownloading();//刷新正在下载提示
    }

    private void refreshDownloading() {
        String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid()
                + " and (download_status !=2 or ( download_status=2 and unzip_status=0))";
        String orderBy = "course_id,id";
        List<RkChapterEntity> downloading = RkChapterDao.getInstance(this).queryChapters(selection, orderBy);
        downloadingTags.clear();
        if (downloading == null) {
            return;
        }
        for (RkChapterEntity rkChapterEntity : downloading) {
            // One tag per chapter, so the banner counts chapters, not courses.
            downloadingTags.add(rkChapterEntity.getTag());
        }
        updateDownloadingTip();
    }

    //整合数据
    private List<RkCourseInfoEntity> loadCourses() {
        String selection = buildCourseSelection();
        // With no ready chapters there are no course ids to match, so an empty list is returned
        // without querying courses.
        if (TextUtils.isEmpty(selection)) {
            return new ArrayList<>();
        }
        selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and (" + selection + ")";
        List<RkCourseInfoEntity> list = CourseDao.getInstance(this).queryCourses(selection, "id");
        //是否有更新过期时间
        boolean hasUpdate = false;
        for (RkCourseInfoEntity courseInfoEntity : list) {
            // Only rows whose stored timestamp differs from a known server value are rewritten;
            // hasUpdate then triggers a second query so the returned list comes from the updated
            // rows.
            if (!TextUtils.isEmpty(timestamp) && !timestamp.equals(courseInfoEntity.getTimeStamp())) {
                hasUpdate = true;
                courseInfoEntity.setTimeStamp(timestamp);
                CourseDao.getInstance(this).updateCourse(courseInfoEntity);
            }
        }
        if (hasUpdate) {
            return CourseDao.getInstance(this).queryCourses(selection, "id");
        } else {
            return list;
        }
    }

    /**
     * Builds an OR clause of course ids from ready chapters; the set removes duplicates, and its
     * iteration order is unspecified.
     */
    private String buildCourseSelection() {
        StringBuilder builder = new StringBuilder();

        //查询下载课程
        String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and download_status=2 and unzip_status=1";
        List<RkChapterEntity> downloadKeys = RkChapterDao.getInstance(this).queryChapters(selection);
        Set<Integer> courses = new HashSet<>();
        if (downloadKeys != null && downloadKeys.size() > 0) {
            for (RkChapterEntity rkChapterEntity : downloadKeys) {
                courses.add(rkChapterEntity.getCourseId());
            }
        }

        for (Integer courseId : courses) {
            builder.append("id")
                    .append("=")
                    .append(courseId)
                    .append(" or ");
        }

        if (builder.length() > 0) {
            // Cuts the trailing " or " (4 characters): for courses 7 and 9, "id=7 or id=9 or "
            // becomes "id=7 or id=9".
            return builder.substring(0, builder.length() - 4);
        } else {
            return builder.toString();
        }
    }

    //获取最新时间戳 用于显示剩余时间
    private void fetchTimestamp() {
        isLoading = true;
        loadingView.setVisibility(View.VISIBLE);
        // The response is observed with this activity as lifecycle owner, and the connect timeout
        // is 3000 ms.
        NetworkClient.getInstance()
                .connectTimeout(3000)
                .baseUrl("https://course.example/")
                .create(CourseLiveApi.class)
                .getTimestamp()
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        handleResult((Resource2<String>) o);
                    }

                    public void handleResult(@Nullable Resource2<String> simpleResource) {
                        // Only success and error states act; any other state leaves the loading
                        // view shown and isLoading true.
                        if (simpleResource.isSuccessful()) {
                            hideLoading();
                            String data = simpleResource.data;
                            if (!TextUtils.isEmpty(data)) {
                                //解析出更新时间戳
                                JSONObject dataObject = null;
                                try {
                                    dataObject = new JSONObject(data);
                                    // optString yields an empty string when the key is missing,
                                    // which loadCourses treats as no timestamp; on a parse error
                                    // the previous value is kept.
                                    timestamp = dataObject.optString("timestamp");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            refreshData();
                            isLoading = false;
                        } else if (simpleResource.isError()) {
                            //更新失败
                            hideLoading();
                            // The list is still built from local data when the request fails, with
                            // stored timestamps left as they are.
                            refreshData();
                            isLoading = false;
                        }
                    }
                });
    }

    private void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before refreshing so the event handlers resume their view updates.
        isPaused = false;
        if (!isLoading) {
            refreshData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void unZipFinished(UnzipFinishedEvent event) {
        // Skipped while paused because onResume rebuilds the list and the tag set from the
        // database anyway.
        if (isPaused) {
            return;
        }
        downloadingTags.remove(event.getTag());
        refreshData();
    }

    private void updateDownloadingTip() {
        // A zero count hides the banner after 500 ms; a nonzero count in the meantime removes that
        // pending hide and keeps it shown.
        if (downloadingTags.size() == 0) {
            handler.postDelayed(hideDownloadingRunnable = new Runnable() {
                @Override
                public void run() {
                    downloadingLayout.setVisibility(View.GONE);
                }
            }, 500);
        } else {
            if (hideDownloadingRunnable != null) {
                handler.removeCallbacks(hideDownloadingRunnable);
            }
            downloadingLayout.setVisibility(View.VISIBLE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("有"
                    + downloadingTags.size() + "个课程正在下载");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                    .color_cc_publisher)), 1, spannableStringBuilder.length() - 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            downloadingLayout.setTitleText(spannableStringBuilder);
        }
    }

    private void updateRemainingSpace() {
        // The value is treated as bytes and shown in units of 1024³ with one decimal, so
        // 5,905,580,032 gives 5.5G.
        double availableSpace = StorageUtils.getAvailableSpace();
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        availableSpace = availableSpace / 1024 / 1024 / 1024;
        String result = decimalFormat.format(availableSpace);
        String content = "剩余可用空间 " + result + "G";
        tvRemainingSpace.setText(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in init, so the activity stops receiving events once
        // destroyed.
        unregisterEventBus();
    }
}
