/*
 * Lists the current account's chapter downloads and lets the user remove them by swiping. On
 * create it deletes unfinished chapters whose expiry time has passed, loads the rest from
 * RkChapterDao into chapters, and subscribes to EventBus. Progress events update sizes in place,
 * unzip-finished events drop the matching row, and cancel events complete a pending delete. A
 * delete removes the row, the database record, the chapter files and, when the course has no
 * chapters left, the course record. After each list change, the empty-view state and the
 * remaining-space text are refreshed.
 */
package com.elnoren.mobile.rklive;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.util.StorageUtils;
import com.elnoren.mobile.rklive.event.CancelDownloadEvent;
import com.elnoren.mobile.rklive.event.DownloadProgressEvent;
import com.elnoren.mobile.rklive.event.StartDownloadEvent;
import com.elnoren.mobile.rklive.event.UnzipFinishedEvent;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.FileUtil;
import com.fanzhou.util.ToastUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RkDownloadManagerActivity extends BaseActivity {
    private CToolbar toolbar;
    private TextView remainingSpaceText;//剩余可用空间
    private TextView emptyText;
    private SwipeRecyclerView recyclerView;
    private ChapterListAdapter chapterAdapter;
    private RkChapterEntity selectedChapter;
    /**
     * Shared with the adapter, so it is mutated in place and followed by notifyDataSetChanged
     * rather than replaced.
     */
    private final List<RkChapterEntity> chapters = new ArrayList<>();
    /**
     * Constructed with the activity, so its posts run on the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download_manager);
        setupViews();
    }

    private void setupViews() {
        initViews();
        initToolbarActions();
        // Chapters are loaded before registration, so events posted before this point are not
        // seen.
        loadChapters();
        registerEventBus();
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        toolbar.getTitleView().setText(R.string.cc_download_manager);
        remainingSpaceText = (TextView) findViewById(R.id.remaining_space);
        updateRemainingSpace();
        emptyText = (TextView) findViewById(R.id.empty_view);
        emptyText.setVisibility(View.GONE);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.download_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // Every view type gets a single delete item on the right.
                swipeRightMenu.addMenuItem(createDeleteMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            }
        });
        recyclerView.setOnItemMenuClickListener(itemClickListener);
        chapterAdapter = new ChapterListAdapter(this, chapters);
        recyclerView.setAdapter(chapterAdapter);
    }

    private void initToolbarActions() {
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(View view) {
                if (view == toolbar.getLeftAction()) {
                    finish();
                }
            }
        });
    }

    private void loadChapters() {
        removeExpiredChapters();
        // Keeps rows whose download_status is not 2, plus rows with download_status 2 only when
        // unzip_status is 0. Results are ordered by course_id and then by id.
        String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and (download_status !=2 or ( download_status=2 and unzip_status=0))";
        List<RkChapterEntity> downloadChapters = RkChapterDao.getInstance(this).queryChapters(selection, "course_id,id");//按课程id排序后，按章节id排序
        chapters.clear();
        chapters.addAll(downloadChapters);
        chapterAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void removeExpiredChapters() {
        // Selects rows whose current_size is below total_size.
        String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and current_size<total_size";//尚未下载成功的
        List<RkChapterEntity> unCompleteChapters = RkChapterDao.getInstance(this).queryChapters(selection);
        // Any exception, such as a missing or unparseable expiry time, is swallowed and leaves
        // that chapter in place.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<RkChapterEntity> rkChapterEntities = new ArrayList<>();
        for (RkChapterEntity entity :
                unCompleteChapters) {
            try {
                Date date = format.parse(entity.getExpiryTime());
                if (date.getTime() < System.currentTimeMillis()) {
                    rkChapterEntities.add(entity);
                }
            } catch (Exception ignored) {

            }
        }
        // Expired chapters are collected first and then deleted by account, course id and chapter
        // id.
        for (RkChapterEntity entity : rkChapterEntities) {
            RkChapterDao.getInstance(this).deleteChapter(AccountManager.getInstance().getAccount().getPuid(), entity.getCourseId() + "", entity.getId() + "");
        }
    }

    private void updateEmptyState() {
        if (chapters.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        updateRemainingSpace();
    }

    @Subscribe
    public void updateDownloadStatus(DownloadProgressEvent event) {
        // Rows are matched by tag, and every row with an equal tag is updated. Sizes are
        // overwritten only when positive, so a zero report keeps the previous values. enable
        // becomes false once the task status is COMPLETED. Redraws are skipped while the adapter
        // reports refresh paused.
        DownloadTask task = event.getTask();
        long currentSize = event.getCurrentSize();
        long totalSize = event.getTotalSize();
        String tag = task.getTag().toString();
        for (RkChapterEntity item : chapters) {
            if (item.getTag().equals(tag)) {
                item.setEnable(StatusUtil.getStatus(task) != StatusUtil.Status.COMPLETED);
                if (currentSize > 0) {
                    item.setCurrentSize(currentSize);
                }
                if (totalSize > 0) {
                    item.setTotalSize(totalSize);
                }
                if (!chapterAdapter.isRefreshPaused()) {
                    chapterAdapter.notifyDataSetChanged();
                }
            }
        }
        updateEmptyState();
    }

    @Subscribe
    public void unZipFinished(UnzipFinishedEvent event) {
        // The iterator allows removal while looping, and the loop stops after the first match.
        Iterator<RkChapterEntity> iterator = chapters.iterator();
        while (iterator.hasNext()) {
            RkChapterEntity entity = iterator.next();
            if (entity.getTag().equals(event.getTag())) {
                iterator.remove();
                chapterAdapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyState();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }


    @Subscribe
    public void cancelDownloadResult(final CancelDownloadEvent event) {
        // Runs 500 ms later and checks selectedChapter at that time, so the event is ignored if a
        // chapter with a different tag has been selected meanwhile.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedChapter != null && selectedChapter.getTag().equals(event.getTag())) {
                    deleteChapter(selectedChapter);
                }
            }
        }, 500);
    }

    private void deleteChapter(RkChapterEntity item) {
        // The row leaves the list before storage is touched; courseId is read before the database
        // delete and reused for the course check.
        chapters.remove(item);
        chapterAdapter.notifyDataSetChanged();
        updateEmptyState();
        int courseId = item.getCourseId();
        //删除数据库数据
        RkChapterDao.getInstance(this).deleteChapter(AccountManager.getInstance().getAccount().getPuid(), item.getCourseId() + "", item.getId() + "");
        //删除本地文件
        if (!TextUtils.isEmpty(item.getFilePath())) {
            // Both the path with ".zip" appended and the bare path are deleted.
            FileUtil.delete(new File(item.getFilePath() + ".zip"));
            FileUtil.delete(new File(item.getFilePath()));
        }
        String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId;
        List<RkChapterEntity> currentCourseChapters = RkChapterDao.getInstance(this).queryChapters(selection);
        // A null or empty result for this course deletes the course record as well.
        if (currentCourseChapters == null || currentCourseChapters.isEmpty()) {
            CourseDao.getInstance(this).deleteCourse(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(courseId));
        }
    }

    private SwipeMenuItem createDeleteMenuItem(String title, int color) {
        // Width is the title's width at 16sp plus 24dp of padding. For example, a title measuring
        // 64px on a 3x screen gives 64 + 72 = 136px.
        measurePaint.setTextSize(DisplayUtils.spToPx(this, 16));
        int width = (int) measurePaint.measureText(title) + DisplayUtils.dp2px(this, 24);
        return new SwipeMenuItem(this)
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private OnItemMenuClickListener itemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge closeable, int adapterPosition) {
            // adapterPosition indexes directly into chapters.
            selectedChapter = chapters.get(adapterPosition);
            // While the chapter is unzipping, a toast is shown, the menu closes, and nothing is
            // deleted.
            if (UnzipStateChecker.isUnzipping(selectedChapter.getTag())) {
                ToastUtil.showToast(getApplicationContext(), R.string.ys_unziping);
                closeable.closeMenu();
                return;
            }
            // When isStartDownload() is 1, a StartDownloadEvent is posted. The delete itself is
            // left to cancelDownloadResult, which deletes only when a CancelDownloadEvent with the
            // same tag arrives.
            if (selectedChapter.isStartDownload() == 1) {
                EventBus.getDefault().post(new StartDownloadEvent(selectedChapter.getTag(), true));
            } else {
                deleteChapter(selectedChapter);
            }
            closeable.closeMenu();
        }
    };


    /**
     * Reused for every measurement. It is initialized with the activity's fields, before onCreate
     * runs.
     */
    private Paint measurePaint = new Paint();

    private void updateRemainingSpace() {
        // The value is divided by 1024 three times and shown with one decimal place; for example,
        // 5368709120 becomes "5.0G".
        double available = StorageUtils.getAvailableSpace();
        DecimalFormat df = new DecimalFormat("#0.0");
        String remainingSpaceDesc = "剩余可用空间 " + df.format(available / 1024 / 1024 / 1024) + 'G';
        remainingSpaceText.setText(remainingSpaceDesc);
    }
}
