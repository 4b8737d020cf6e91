/*
 * Shows the classes of one course in a swipeable list and lets the teacher open, rename, delete or
 * create a class. The course id comes from the launching intent, and loadCourse asks the view
 * model for the course and copies its clazzList into the list the adapter was built with. Rename
 * returns through onActivityResult, delete through its own observer, and creation through an
 * EventBus subscription. Each path ends in a silent loadCourse(false) call. EventBus registration
 * lasts from onCreate to onDestroy; the delete path briefly lifts it so this screen does not react
 * to its own post.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.ClazzStore;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.event.ClazzCreatedEvent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.viewmodel.CourseClazzListModel;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseClazzListActivity extends BaseActivity {
    /**
     * Passed to startActivityForResult in renameClazz and matched in onActivityResult; a different
     * code would stop a successful rename from reloading the list.
     */
    private static final int REQUEST_CODE_CLAZZ = 35120;
    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private CourseClazzAdapter adapter;
    private View loadingView;
    private CourseClazzListModel viewModel;
    private String courseId;
    private Course course;
    /**
     * Built empty and handed to the adapter in initViews, then refilled in place by loadCourse.
     * Item and menu positions from the list index into it directly.
     */
    private List<Clazz> clazzList = new ArrayList<>(); // 班级列表
    /**
     * Each row gets the same two right-side items, rename first and delete second.
     * itemMenuClickListener relies on this order through menu positions 0 and 1.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            rightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_edit)));
            rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
        }
    };
    /**
     * Reused by createMenuItem only to measure title text, so its text size is set before every
     * measurement.
     */
    private Paint paint = new Paint();
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Rapid repeat taps are dropped whenever CommonUtils.isFastClick reports true.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // 班级管理
            Clazz clazz = clazzList.get(position);
            // openClazz reads course.id, so this needs a course that loadCourse has already
            // delivered.
            openClazz(clazz);
        }
    };
    private OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            final Clazz clazz = clazzList.get(position);
            int menuPosition = menuBridge.getPosition();
            // The swipe menu is closed before acting, so the row is back in place when a dialog or
            // another screen appears.
            menuBridge.closeMenu();
            // Position 0 is the first item added in swipeMenuCreator (rename) and 1 is the second
            // (delete). Any other position does nothing.
            if (menuPosition == 0) {
                // 重命名
                renameClazz(clazz);
            } else if (menuPosition == 1) {
                // 删除
                ConfirmDialog dialog = new ConfirmDialog(CourseClazzListActivity.this);
                dialog.setMessage(getString(R.string.delete_course))
                        .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete request is sent only after the user confirms.
                                // Cancelling just dismisses the dialog.
                                deleteClazz(clazz);
                            }
                        }).setNegativeButton(R.string.comment_cancle, null);
                dialog.show();
            }
        }
    };
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                createClazz();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_clazz_list);
        // Unregistered in onDestroy. refreshCreateClazz receives every ClazzCreatedEvent,
        // except the one this screen posts after a delete.
        EventBus.getDefault().register(this);
        viewModel = ViewModelProviders.of(this).get(CourseClazzListModel.class);
        courseId = getIntent().getStringExtra("courseId");
        initViews();
        loadCourse(true);
    }

    /**
     * Each call attaches a new lifecycle-bound observer to what getCourse returns. showLoading is
     * true only on first entry; later refreshes reload without the spinner.
     */
    private void loadCourse(boolean showLoading) {
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        viewModel.getCourse(courseId).observe(this,
                new Observer<Course>() {
                    @Override
                    public void onChanged(@Nullable Course course) {
                        // The spinner is hidden on every emission, including null, so a failed
                        // load does not leave it showing.
                        loadingView.setVisibility(View.GONE);
                        if (course != null) {
                            CourseClazzListActivity.this.course = course;
                            // When the course or its class list is null, the previous rows stay on
                            // screen unchanged.
                            if (CourseClazzListActivity.this.course.clazzList != null) {
                                clazzList.clear();
                                clazzList.addAll(CourseClazzListActivity.this.course.clazzList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    public void initViews() {
        toolbar = (CToolbar) findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.course_clazz_manage));
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_clazz);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        adapter = new CourseClazzAdapter(this, clazzList);
        recyclerView.setAdapter(adapter);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Width is the title's measured width at 16sp plus 24dp of padding. For example, a title
     * measuring 96px on a density-3 screen gives 96 + 72 = 168px. Height fills the row.
     */
    private SwipeMenuItem createMenuItem(String title, int background) {
        paint.setTextSize(DisplayUtils.spToPx(this, 16.0F));
        int length = (int) paint.measureText(title) + DisplayUtils.dp2px(this, 24.0F);
        return new SwipeMenuItem(this)
                .setBackgroundColor(background)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(length)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 打开班级
     */
    public void openClazz(Clazz clazz) {
        TeacherClassManagerActivity.start(this, clazz.id, course.id, clazz.name);
    }

    /**
     * 删除班级
     */
    private void deleteClazz(final Clazz clazz) {
        // The third argument is always "1" here. On failure the server message is shown and the
        // list is left as it is.
        viewModel.deleteClazz(course.id, clazz.id, "1").observe(this, new Observer<CourseBaseResponse>() {
            @Override
            public void onChanged(@Nullable CourseBaseResponse response) {
                if (response == null) {
                    return;
                }
                if (response.isStatus()) {
                    // Unregistering around the post keeps refreshCreateClazz on this screen from
                    // firing for its own event, while other subscribers still receive it.
                    // Registration is restored at once, so onDestroy's unregister stays balanced.
                    EventBus.getDefault().unregister(CourseClazzListActivity.this);
                    EventBus.getDefault().post(new ClazzCreatedEvent(clazz));
                    EventBus.getDefault().register(CourseClazzListActivity.this);
                    // 删除成功，重新加载课程，刷新列表
                    loadCourse(false);
                } else {
                    ToastUtil.showToast(CourseClazzListActivity.this, response.getMsg());
                }
            }
        });
    }

    /**
     * 重命名班级
     */
    private void renameClazz(Clazz clazz) {
        Intent newClass = new Intent(this, CreateClassActivity.class);
        Bundle courseBundle = new Bundle();
        // CreateClassActivity gets both the course and the class being renamed. createClazz passes
        // only the course.
        courseBundle.putParcelable("courseInfo", course);
        courseBundle.putParcelable("classInfo", clazz);
        courseBundle.putString("title", getString(R.string.common_rename));
        newClass.putExtras(courseBundle);
        startActivityForResult(newClass, REQUEST_CODE_CLAZZ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLAZZ && resultCode == Activity.RESULT_OK) {
            // 班级重命名成功，重新加载课程，刷新列表
            loadCourse(false);
        }
    }

    /**
     * 创建班级
     */
    private void createClazz() {
        Intent newClass = new Intent(this, CreateClassActivity.class);
        Bundle courseBundle = new Bundle();
        courseBundle.putParcelable("courseInfo", course);
        courseBundle.putString("title", getString(R.string.create_class_title));
        newClass.putExtras(courseBundle);
        // No result is requested here, so onActivityResult does not reload after a creation. The
        // list is refreshed by refreshCreateClazz when a ClazzCreatedEvent is posted.
        startActivity(newClass);
    }

    /**
     * The caller gets its own requestCode back when this screen finishes. This screen reads only
     * the "courseId" extra.
     */
    public static void start(Activity activity, String courseId, int requestCode) {
        Intent intent = new Intent(activity, CourseClazzListActivity.class);
        intent.putExtra("courseId", courseId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(final ClazzCreatedEvent event) {
        // Events without a class are ignored and do not trigger a reload.
        if (event.getClazz() == null) {
            return;
        }
        final Clazz clazz = event.getClazz();
        String sp = ClazzStore.getCourseClazz(this, course.id);
        // The new class is written to ClazzStore only when the store already has a non-blank entry
        // for this course. Either way the list is then reloaded without the spinner.
        if (!StringUtils3.isBlank(sp)) {
            ClazzStore.saveClazz(this, clazz, course);
        }
        // 重新加载课程，刷新列表
        loadCourse(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
