/*
 * Shows the teachers and assistants of a course in a swipe list, and lets the user set up, delete
 * or add members. onCreate reads the course, wires the list, then requests the authority record
 * and the teacher list in parallel through the view model. The authority decides whether teacher
 * rows get Setting and Delete swipe buttons. A delete or a successful add-member result reloads
 * the list. The items list is shared with the adapter and refilled in place, and loadingView is
 * shown when a request starts and hidden when its teacher or delete result arrives.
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
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.viewmodel.CourseTeacherListModel;
import com.elnoren.mobile.login.ui.UserCardLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.util.DisplayUtils;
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

/**
 * 课程教师/助管列表页面
 */

public class CourseTeacherListActivity extends BaseActivity {

    private static final int REQUEST_CODE_ADD_MEMBER = 8345;

    private CToolbar toolbar;
    private SwipeRecyclerView teacherList;
    private View loadingView;

    private CourseManageAdapter adapter;
    private CourseTeacherListModel viewModel;

    private Course course;

    private CourseAuthority authority;

    /**
     * The adapter is built with this exact instance, so the code refills it with clear and addAll
     * rather than replacing it.
     */
    private List<CourseManageItem> items = new ArrayList<>();

    /**
     * Gives swipe buttons only to course-teacher rows. Until authorities arrive, authority is
     * null, so the buttons are allowed. After that, only a courseset value of 1 keeps them. The
     * order is Setting first, then Delete, and the menu click listener depends on that order.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int type = adapter.getItemViewType(position);
            if (type != CourseManageAdapter.ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()) {
                return;
            }
            if (authority != null && authority.getCourseset() != 1) {
                return;
            }
            SwipeMenuItem settingItem = createMenuButton(getString(R.string.common_setting),
                    getResources().getColor(R.color.common_stick));
            rightMenu.addMenuItem(settingItem);

            SwipeMenuItem deleteItem = createMenuButton(getString(R.string.delete_resource),
                    getResources().getColor(R.color.common_delete));
            rightMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * Width is the title measured at 16sp plus 24dp of padding. For example, text measuring 64px
     * on a 3x density screen gives 64 + 72 = 136px. Height -1 equals MATCH_PARENT, so the button
     * fills the row height.
     */
    private SwipeMenuItem createMenuButton(String title, @ColorInt int bgColor) {
        textPaint.setTextSize(DisplayUtils.spToPx(this, 16));
        int width = (int) textPaint.measureText(title) + DisplayUtils.dp2px(this, 24);
        SwipeMenuItem menuItem = new SwipeMenuItem(this)
                .setBackgroundColor(bgColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
        return menuItem;
    }

    /**
     * Field initializers run when the activity is constructed, so this Paint exists before any
     * menu is created, even though it is declared after createMenuButton.
     */
    private Paint textPaint = new Paint();

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Drops rapid repeated taps so a profile is not opened twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            CourseManageItem item = items.get(position);
            // Only rows of type 17925 open a user card. Taps on other rows do nothing.
            if (item.getType() == 17925) {
                showUserProfile(item);
            }
        }
    };

    private OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            int direction = menuBridge.getPosition();
            // Reads the row through the adapter, while the tap listener reads the shared items
            // list directly. Both see the same data.
            CourseManageItem item = adapter.getItem(position);
            // A value of 0 from getPosition() opens settings; any other value goes to delete confirmation.
            if (direction == 0) {
                //设置
                openTeacherSetting(item);
                menuBridge.closeMenu();
            } else {
                confirmDeleteTeacher(item);
                menuBridge.closeMenu();
            }
        }
    };

    CourseManageAdapter.ItemActionListener adapterListener = new CourseManageAdapter.ItemActionListener() {
        @Override
        public void onAddMember(CourseManageItem item) {
            addMember(item);
        }

        @Override
        public void onStateChanged(boolean isTeacher) {

        }
    };


    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_teacher_list);
        // The view model is scoped to this activity and survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(CourseTeacherListModel.class);
        course = getIntent().getParcelableExtra("course");

        initViews();
        // loadAuthority also starts the teacher load, so both requests begin here.
        loadAuthority();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.titleBar);
        toolbar.getTitleView().setText(getResources().getString(R.string.course_teachers_team_manage));
        toolbar.setOnActionClickListener(toolbarActionListener);
        teacherList = (SwipeRecyclerView) findViewById(R.id.rv_teachers);
        teacherList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CourseManageAdapter(items, this);
        adapter.setListener(adapterListener);
        adapter.setCourse(course);
        adapter.setTeacherMode(true);
        teacherList.setSwipeMenuCreator(swipeMenuCreator);
        teacherList.setOnItemClickListener(itemClickListener);
        teacherList.setOnItemMenuClickListener(itemMenuClickListener);
        teacherList.setAdapter(adapter);

        loadingView = findViewById(R.id.loading_view);
        // Hidden at first. loadAuthority makes it visible right after.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 弹出对话框确认是否真的要删除教师或助管
     */
    private void confirmDeleteTeacher(CourseManageItem item) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        CourseTeacher teacher = item.getCourseTeacher();
        String message;
        // Role 1 gets the teacher wording, and any other role gets the assistant wording.
        if (teacher.getRole() == 1) {
            //老师
            message = getResources().getString(R.string.delete_course_teacehr);
        } else {
            //助管
            message = getResources().getString(R.string.delete_course_assistant);
        }
        confirmDialog.setMessage(message);
        confirmDialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteTeacher(item);
            }
        });
        confirmDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * 删除教师或助管
     */
    private void deleteTeacher(CourseManageItem item) {
        // The handler hides the loading view even when the response is null, so the spinner never
        // stays up.
        loadingView.setVisibility(View.VISIBLE);
        final CourseTeacher teacher = item.getCourseTeacher();
        // Observing with this activity as owner stops callbacks once the activity is destroyed.
        viewModel.deleteTeacher(course.id, teacher.getId()).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleDeleteResult((CourseBaseResponse) o);
            }

            private void handleDeleteResult(@Nullable CourseBaseResponse response) {
                loadingView.setVisibility(View.GONE);
                if (response == null) {
                    return;
                }
                // On success the whole list is fetched again instead of removing the one row
                // locally. On failure the server message is shown as a toast.
                if (response.isStatus()) {
                    loadTeachers();
                } else {
                    ToastUtil.showToast(CourseTeacherListActivity.this, response.getMsg());
                }
            }
        });
    }

    /**
     * 打开教师或助管的权限设置页面
     */
    private void openTeacherSetting(CourseManageItem item) {
        CourseTeacher courseTeacher = item.getCourseTeacher();
        // Courses with isMirror 1 use the web settings page for the person id. All others open the
        // native authority screen with the course and teacher as extras.
        if (course.isMirror == 1) {

            String url = FanyaApiUrls.buildTeacherSettingUrl(course.id, courseTeacher.getPersonId());
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);

        } else {
            Intent intent = new Intent(this, CourseAuthoritySettingActivity.class);
            intent.putExtra("course", course);
            intent.putExtra("teacher", courseTeacher);
            startActivity(intent);
        }
    }

    /**
     * 显示成员个人信息
     */
    private void showUserProfile(CourseManageItem item) {
        UserCardLauncher.openUserCard(this, item.getCourseTeacher().getUserId());
    }

    private void loadAuthority() {
        loadingView.setVisibility(View.VISIBLE);
        // Authorities and teachers load in parallel. Only the teacher result hides the loading
        // view, and a null authority result leaves the current authority unchanged.
        viewModel.getAuthorities(course.id).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleAuthorities((List<CourseAuthority>) o);
            }

            private void handleAuthorities(@Nullable List<CourseAuthority> authorities) {
                if (authorities == null) {
                    return;
                }
                applyAuthority(authorities);
            }
        });
        loadTeachers();
    }

    private void loadTeachers() {
        viewModel.getTeachers(course.id).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleTeachers((List<CourseManageItem>) o);
            }

            // The parameter shadows the field, which is why the field is reached through
            // CourseTeacherListActivity.this.
            private void handleTeachers(@Nullable List<CourseManageItem> items) {
                loadingView.setVisibility(View.GONE);
                if (items == null) {
                    return;
                }
                CourseTeacherListActivity.this.items.clear();
                CourseTeacherListActivity.this.items.addAll(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 应用权限
     * 如果没有权限信息，设置为默认权限
     */
    private void applyAuthority(List<CourseAuthority> authorities) {
        // Only the first record is used. An empty list gives a default with every flag listed set
        // to 1, including courseset, so swipe buttons stay on.
        if (!authorities.isEmpty()) {
            authority = authorities.get(0);
        } else {
            authority = new CourseAuthority();
            authority.setCourseset(1);
            authority.setDiscuss(1);
            authority.setEditChapter(1);
            authority.setExamine(1);
            authority.setHomework(1);
            authority.setInformation(1);
            authority.setKnowledge(1);
            authority.setNotice(1);
            authority.setStatistics(1);
        }
        adapter.setAuthority(authority);
        adapter.notifyDataSetChanged();
    }

    private void addMember(CourseManageItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("courseId", course.id);
        bundle.putString("classId", "");
        // Type 17922 sends memberType 1 and 17923 sends memberType 2. Any other type sends no
        // memberType at all.
        if (item.getType() == 17922) {
            bundle.putInt("memberType", 1);
        } else if (item.getType() == 17923) {
            bundle.putInt("memberType", 2);
        }
        bundle.putBoolean("needVerification", false);
        bundle.putString("title", getResources().getString(R.string.pcenter_notes_group_new_member));
        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("args", bundle);
        // The result comes back to onActivityResult under REQUEST_CODE_ADD_MEMBER.
        startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_MEMBER) {
            // Cancelled or failed additions leave the list as it is. Only RESULT_OK triggers a
            // reload.
            if (resultCode == Activity.RESULT_OK) {
                loadTeachers();
            }
        }
    }

    public static void start(Activity activity, Course course) {
        Intent intent = new Intent(activity, CourseTeacherListActivity.class);
        // Uses the same "course" key that onCreate reads with getParcelableExtra.
        intent.putExtra("course", course);
        activity.startActivity(intent);
    }
}
