/*
 * Lists the chapters of one course, taken from the courseId extra (0 if absent), that are
 * downloaded and unzipped, ordered by chapter_index and reloaded on every onResume. Tapping a
 * completed chapter starts local playback through RkLiveLauncher with the chapter's ids, path and
 * names. Swipe-delete removes the chapter's files and row, and also the course row once no chapter
 * row of that course remains.
 */
package com.elnoren.mobile.rklive;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.util.StorageUtils;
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
import java.util.List;

public class RkOffLineDownloadChapterActivity extends BaseActivity {

    private int courseId;//course id
    private CToolbar toolbar;
    private TextView tvRemainingSpace;
    private TextView emptyView;
    private SwipeRecyclerView rvChapter;
    private DownloadedChapterAdapter chapterAdapter;
    private final List<RkChapterEntity> chapterList = new ArrayList<>();
    private Paint paint = new Paint();//用于计算长度

    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // adapterPosition indexes chapterList, the list the adapter shows; the row is removed
            // and the view refreshed before the files and rows are deleted.
            RkChapterEntity chapterEntity = chapterList.get(adapterPosition);
            int courseId = chapterEntity.getCourseId();
            chapterList.remove(chapterEntity);
            chapterAdapter.notifyDataSetChanged();
            updateEmptyView();

            //删除文件 删除数据库对象 如果该课程下为空 再删除课程对象
            if (!TextUtils.isEmpty(chapterEntity.getFilePath())) {
                //删除zip文件
                FileUtil.delete(new File(chapterEntity.getFilePath() + ".zip"));
                FileUtil.delete(new File(chapterEntity.getFilePath()));
            }
            RkChapterDao.getInstance(RkOffLineDownloadChapterActivity.this).deleteChapter(AccountManager.getInstance().getAccount().getPuid(), "" + chapterEntity.getCourseId(), "" + chapterEntity.getId());
            String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId;
            List<RkChapterEntity> chapters = RkChapterDao.getInstance(RkOffLineDownloadChapterActivity.this).queryChapters(selection);
            // The check covers chapter rows of any status, so a course that still has an
            // unfinished chapter keeps its course row.
            if (chapters == null || chapters.isEmpty()) {
                CourseDao.getInstance(RkOffLineDownloadChapterActivity.this).deleteCourse(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(courseId));
            }
            menuBridge.closeMenu();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download_course);

        init();
    }

    private void init() {
        initViews();
        initListeners();
    }

    private void initViews() {
        courseId = getIntent().getIntExtra("courseId", 0);
        toolbar = findViewById(R.id.title_bar);
        toolbar.getTitleView().setText(R.string.cc_download_course);

        tvRemainingSpace = findViewById(R.id.remaining_space);
        updateRemainingSpace();
        emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        rvChapter = findViewById(R.id.chapter_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvChapter.setLayoutManager(layoutManager);
        rvChapter.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            }
        });
        rvChapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                // Returns early when CommonUtils.isFastClick(2000L) reports a fast click, so quick
                // repeated taps do not launch playback again.
                if (CommonUtils.isFastClick(2000L)){
                    return;
                }
                RkChapterEntity chapterEntity = chapterList.get(adapterPosition);
                // Rows from loadChapters are already at download_status 2; other rows only get a
                // toast.
                if (chapterEntity.getDownloadStatus() != StatusUtil.Status.COMPLETED.ordinal()) {
                    ToastUtil.showToast(RkOffLineDownloadChapterActivity.this, R.string.cc_download_undone);
                    return;
                }
                Rk46LocalParams rk46LocalParams = new Rk46LocalParams();
                // Ids are passed as strings; the course id comes from the intent extra rather than
                // from the chapter row.
                rk46LocalParams.setCourseId("" + courseId);
                rk46LocalParams.setChapterId("" + chapterEntity.getId());
                rk46LocalParams.setFilePath(chapterEntity.getFilePath());
                rk46LocalParams.setCourseName(chapterEntity.getCourseName());
                rk46LocalParams.setSubRoomId(chapterEntity.getSubRoomId());
                RkLiveLauncher.launch(RkOffLineDownloadChapterActivity.this, rk46LocalParams);
            }
        });
        rvChapter.setOnItemMenuClickListener(menuClickListener);

        chapterAdapter = new DownloadedChapterAdapter(chapterList);
        rvChapter.setAdapter(chapterAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows downloads finished or removed while this page was
        // hidden.
        loadChapters();
    }

    /**
     * Same width rule as the course screen: label width at 16sp plus 24dp; here the second
     * argument is a color value passed to setBackgroundColor.
     */
    private SwipeMenuItem createMenuItem(String name, int backgroundColor) {
        paint.setTextSize(DisplayUtils.spToPx(this, 16.0F));
        int textLength = (int) paint.measureText(name);
        int width = textLength + DisplayUtils.dp2px(this, 24.0F);
        return new SwipeMenuItem(this)
                .setBackgroundColor(backgroundColor)
                .setText(name)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initListeners() {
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
        // Only chapters with download_status 2 and unzip_status 1 are listed, that is, downloaded
        // and unzipped.
        String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId
                + " and download_status=2 and unzip_status=1";
        List<RkChapterEntity> downloaded = RkChapterDao.getInstance(this).queryChapters(selection, "chapter_index");
        // chapterList is cleared and refilled in place because the adapter holds this same list
        // object.
        chapterList.clear();
        chapterList.addAll(downloaded);
        chapterAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (chapterList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            rvChapter.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            rvChapter.setVisibility(View.VISIBLE);
        }
        // Also called after a swipe-delete, so the free space shown reflects the deleted files.
        updateRemainingSpace();
    }

    private void updateRemainingSpace() {
        double availableSpace = StorageUtils.getAvailableSpace();
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        // The value is treated as bytes and shown in units of 1024³ with one decimal, as on the
        // course screen.
        availableSpace = availableSpace / 1024 / 1024 / 1024;
        String result = decimalFormat.format(availableSpace);
        String content = "剩余可用空间 " + result + "G";
        tvRemainingSpace.setText(content);
    }
}
