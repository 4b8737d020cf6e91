/*
 * Shows a teacher's management screen for one class, with its groups and a paged student list in a
 * single swipeable list, plus actions for groups, scores and class settings. onCreate reads the
 * class and course ids from the intent and fetches the class detail, and each onResume fetches the
 * class info. A successful class info result rebuilds the groups and then requests the first
 * student page, and later pages are requested through the list footer using a per-sort-mode
 * cursor. Every network call runs through a loader whose id picks both its parser in
 * loadCompleteListener and its handler in LoadCallbacks.dispatchResult. The groups and students
 * lists are shared with the adapter and changed in place, each change followed by
 * notifyDataSetChanged.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.FanyaNavigator;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.ActivityStarter;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.menu.MenuPopup;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.common.popup.AttachMenuPopup;
import com.elnoren.mobile.fanya.ClassDataCache;
import com.elnoren.mobile.fanya.callback.ListFooterCallback;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.ClassRefreshEvent;
import com.elnoren.mobile.fanya.model.IntegralUpdateEvent;
import com.elnoren.mobile.fanya.view.ProportionPicker;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.FlowerHelper;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.ListPopupMenu;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherClassGroupManagerActivity extends BaseActivity {
    /**
     * Number of students asked for per request; passed to both student list URL builders in
     * loadStudents.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Besides picking the request, the two score modes are passed unchanged as the last argument
     * of getStudentListByScoreUrl, so their values 0 and 1 reach the server.
     */
    public static final int SORT_BY_SCORE = 0;
    public static final int SORT_BY_SCORE_DESC = 1;
    public static final int SORT_BY_NUMBER = 2;


    /**
     * Each loader id stands for one kind of request and selects both the parser in
     * loadCompleteListener and the handler in dispatchResult. LOADER_CLASS_DETAIL is 0xff00 + 7 =
     * 0xff07, which keeps it apart from the six ids 0xff00 to 0xff05.
     */
    private static final int LOADER_CLASS_INFO = 0xff00;
    private static final int LOADER_STUDENT_LIST = 0xff01;
    private static final int LOADER_DISMISS_GROUP = 0xff02;
    private static final int LOADER_REMOVE_STUDENT = 0xff03;
    private static final int LOADER_ADD_SCORE = 0xff04;
    private static final int LOADER_SET_INTEGRAL = 0xff05;
    private static final int LOADER_CLASS_DETAIL = LOADER_CLASS_INFO + 7;

    /**
     * Request codes for child screens; onActivityResult uses them to decide whether to reload
     * everything, reload only students, or patch local state.
     */
    private static final int REQUEST_ADD_STUDENT = 0xfe00;
    private static final int REQUEST_REFRESH = 0xfe01;
    private static final int REQUEST_GROUP_MEMBERS = 0xfe02;
    private static final int REQUEST_NEW_GROUP = 0xfe03;
    private static final int REQUEST_EDIT_GROUP = 0xfe04;
    private static final int REQUEST_CHOOSE_GROUP = 0xfe05;
    private static final int REQUEST_CLASS_SETTING = 0xfe06;
    private static final int REQUEST_BATCH_EDIT = 0xfe07;
    private static final int REQUEST_RENAME_CLASS = 0xfe08;
    private static final int REQUEST_BATCH_GROUP = 0xfe09;

    /**
     * Built from the intent extras in readIntentArgs, then replaced by applyClassDetail once the
     * class detail arrives and by editClassName on a rename event.
     */
    private Clazz clazz;
    private Course course;
    /**
     * Stays null until the first successful class info load, so the menu, settings and group
     * insertion code check it or run only after that load.
     */
    private ClassManageInfo classInfo;
    /**
     * The adapter receives these exact list objects in setupRecyclerView, so they must be cleared
     * and refilled, never reassigned, or the adapter would keep showing stale lists.
     */
    private ArrayList<ClassManageGroup> groups = new ArrayList<>();
    private List<ClassManageStudent> students = new ArrayList<>();

    private View waitView;
    private TextView emptyMessageView;
    private TeacherClassGroupManageAdapter adapter;
    private SwipeRecyclerView recyclerView;
    private ListFooter footer;
    /**
     * Last page number reported by the server; reloadAll sets it to 0 so the next loadStudents
     * call restarts at page 1.
     */
    private int page;
    private Handler handler = new Handler();
    /**
     * Paging cursors, one per sort mode, holding the last person id the server returned for that
     * mode; an empty cursor makes loadStudents send "0" instead.
     */
    private String lastNumberPersonId;
    private String lastScorePersonId;
    private String lastScoreDescPersonId;
    /**
     * Starts as sorting by number, which matches index 0 preselected in the sort popup.
     */
    private int sortMode = SORT_BY_NUMBER;
    /**
     * Created on first use in showSortMenu and reused afterwards.
     */
    private AttachMenuPopup sortDialog;

    private View reloadView;
    private CToolbar toolbar;
    private FlowerHelper flowerManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the intent must be read before anything uses clazz or course,
        // initViews must find waitView before loadClassDetail shows it, and setupRecyclerView must
        // create the adapter before setupListeners attaches listeners to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_class_gorup_manager);

        if (!readIntentArgs()) {
            finish();
            return;
        }

        initViews();
        // Only the class detail is fetched here; the groups and students come from loadClassInfo
        // in onResume, which follows onCreate.
        loadClassDetail();
        setupRecyclerView();
        setupListeners();
    }

    /**
     * Returns true only when both classId and courseId are non-empty. className may be missing,
     * and the course gets only its id here until applyClassDetail fills in the rest.
     */
    private boolean readIntentArgs() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        String classId, courseId, className;
        classId = bundle.getString("classId");
        courseId = bundle.getString("courseId");
        className = bundle.getString("className");
        if (!StringUtils3.isEmpty(classId) && !StringUtils3.isEmpty(courseId)) {
            clazz = new Clazz();
            clazz.id = classId;
            clazz.name = className;

            course = new Course();
            course.id = courseId;
            return true;
        }
        return false;
    }

    /**
     * Looks up the views and hides the progress, reload and empty views until a load changes them;
     * the toolbar's right action becomes the plus button that opens the group menu.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);

        recyclerView = (SwipeRecyclerView) findViewById(R.id.rvView);
        emptyMessageView = (TextView) findViewById(R.id.tvEmptyMessage);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        findViewById(R.id.tvEmptyMessage).setVisibility(View.GONE);
    }

    /**
     * Left action acts as back; right action opens the group management menu.
     */
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                showToolbarMenu();
            }
        }
    };


    /**
     * Builds the two-entry menu for the plus button. titleMenuListener matches the chosen entry by
     * its text, so both sides must use the same string resources.
     */
    private void showToolbarMenu() {
        String groupManager = getResources().getString(R.string.course_class_group_manager);
        String groupBatchManager = getResources().getString(R.string.course_class_group_manager_batch);
        List<String> items = new ArrayList<String>();
        items.add(groupManager);
        items.add(groupBatchManager);
        toolbar.showPopupMenu(toolbar.getRightAction(), items, titleMenuListener);
    }

    private MenuPopup.OnMenuItemClickListener titleMenuListener = new MenuPopup.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(String menu) {
            if (StringUtils3.isEqual(getString(R.string.course_class_group_manager), menu)) {
                openNewGroup();
            } else if (StringUtils3.isEqual(getString(R.string.course_class_group_manager_batch),menu)){
                openBatchGroupEdit();
            }
        }
    };


    /**
     * Opens batch editing in mode 2 with the synthetic no-group item as the starting group. A
     * RESULT_OK from it reloads only the students, since the groups themselves are not edited
     * there.
     */
    private void openBatchGroupEdit() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", createNoGroupItem());
        args.putInt("mode", 2);

        ActivityStarter.startForResult(this, GroupBatchEditActivity.class, args, REQUEST_BATCH_GROUP);
    }

    /**
     * Builds a group with id 0 and type 2, the same combination insertGroup searches for when it
     * looks for the no-group row.
     */
    private Parcelable createNoGroupItem() {
        ClassManageGroup group = new ClassManageGroup();
        group.setGroupName(getString(R.string.class_manager_no_group));
        group.setGroupId(0L);
        group.setType(2);
        return group;
    }

    /**
     * Opens the group editor in mode 2 without a group; the returned group is inserted by the
     * REQUEST_NEW_GROUP branch of onActivityResult.
     */
    private void openNewGroup() {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);

        args.putInt("mode", 2);

        ClassManageGroupEditActivity
                .start(this, args, REQUEST_NEW_GROUP);
    }

    /**
     * Sets the title from clazz.name and creates the adapter over the shared lists. EventBus
     * registration happens here, so the subscriber methods get events only once onCreate has
     * passed this point. The footer is added to the adapter before the adapter is set on the list.
     */
    private void setupRecyclerView() {
        toolbar.getTitleView().setText(clazz.name);
        adapter = new TeacherClassGroupManageAdapter(this, groups, students);
        EventBus.getDefault().register(this);
        setupFooter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A row is either a student, which opens the student detail page, or a group, which opens its
     * member list; any other row type is ignored.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            Object bean = adapter.getItem(adapterPosition);
            if (bean instanceof ClassManageStudent) {
                ClassManageStudent clazzStudent = (ClassManageStudent) bean;
                openStudentPage(clazzStudent);
            } else if (bean instanceof ClassManageGroup) {
                ClassManageGroup group = (ClassManageGroup) bean;
                openGroupMembers(group);
            }
        }
    };

    /**
     * The fast-click check drops repeated taps. For group rows, the menu position follows the
     * order used in swipeMenuCreator: 0 is rename and 1 is dismiss. Student rows have a single
     * move item, so any position opens the group chooser. The menu is closed before each screen or
     * dialog opens.
     */
    private OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            int direction = menuBridge.getPosition();
            Object bean = adapter.getItem(adapterPosition);
            if (bean instanceof ClassManageStudent) {
                ClassManageStudent clazzStudent = (ClassManageStudent) bean;
                chooseGroupForStudent(clazzStudent);
                menuBridge.closeMenu();
            } else if (bean instanceof ClassManageGroup) {
                ClassManageGroup group = (ClassManageGroup) bean;
                if (direction == 0) {
                    menuBridge.closeMenu();
                    editGroupName(group);
                } else if (direction == 1) {
                    menuBridge.closeMenu();
                    confirmDismissGroup(group);
                }
            }
        }
    };

    /**
     * The value received as viewType is passed to adapter.getItemViewType and compared with the
     * adapter's enum ordinals. Group slide rows get rename and dismiss items, movable student rows
     * get one move item, and every other row gets no swipe menu.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int itemType = adapter.getItemViewType(viewType);
            if (itemType == TeacherClassGroupManageAdapter.ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal()) {
                rightMenu.addMenuItem(createSwipeMenuItem(
                        getString(R.string.common_rename),
                        getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createSwipeMenuItem(
                        getString(R.string.grouplist_Dismiss),
                        getResources().getColor(R.color.common_delete)));
            } else if (itemType ==
                    TeacherClassGroupManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()) {
                rightMenu.addMenuItem(createSwipeMenuItem(
                        getString(R.string.common_move),
                        getResources().getColor(R.color.common_stick)));
            }

        }
    };

    /**
     * One Paint is reused only to measure menu titles in createSwipeMenuItem.
     */
    private Paint paint = new Paint();

    /**
     * Makes the item just wide enough for its title: the text is measured at 16sp, the same size
     * it is drawn at, and 24dp of padding is added. For example, a title 120px wide on a 3x
     * density screen gives 120 + 72 = 192px. A height of -1 is MATCH_PARENT, so the item fills the
     * row.
     */
    private SwipeMenuItem createSwipeMenuItem(String title, int bgColor) {
        paint.setTextSize(DisplayUtils.spToPx(this, 16.0F));
        int width = (int)paint.measureText(title) + DisplayUtils.dp2px(this, 24.0F);
        return new SwipeMenuItem(TeacherClassGroupManagerActivity.this).setBackgroundColor(bgColor).setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
    }

    /**
     * Connects the adapter callbacks and footer callback, and re-checks the footer each time the
     * scroll state changes.
     */
    private void setupListeners() {
        adapter.setListener(adapterListener);
        adapter.setFooterCallback(footerListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
    }

    /**
     * When the adapter reports the footer as shown, starts its load; the instanceof test also
     * rejects a null view.
     */
    private ListFooterCallback footerListener = new ListFooterCallback() {
        @Override
        public void onFooterShow(View footerView) {
            if (footerView == null || !(footerView instanceof ListFooter)) {
                return;
            }
            ((ListFooter) footerView).startLoad();
        }
    };

    /**
     * The footer asks for the next page through loadStudents(false). It starts disabled, and
     * onStudentsLoaded enables it only when the server reports more pages.
     */
    private void setupFooter() {
        footer = new ListFooter(this);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadStudents(false);
            }
        });
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadClassInfo();
    }

    /**
     * Acts only when the footer reports status 2. visibleHeight is last visible position minus
     * first, for example 9 - 0 = 9. If the adapter holds more data items than that, the footer is
     * enabled and shows its no-more state; otherwise it is disabled.
     */
    private void checkLoadMore() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int endPosition = layoutManager.findLastVisibleItemPosition();
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            int visibleHeight = endPosition - firstItem;
            if (adapter.getDataCount() > visibleHeight) {
                footer.setLoadEnable(true);
                footer.showNoMore();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    /**
     * Lets the adapter read classInfo and route taps on a student's name, score and flower, and on
     * the sort header, back to this activity.
     */
    private TeacherClassGroupManageAdapter.OnAdapterListener adapterListener
            = new TeacherClassGroupManageAdapter.OnAdapterListener() {


        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        @Override
        public void onUserInfoClick(ClassManageStudent clazzStudent) {
            if (clazzStudent == null) {
                return;
            }
            openChat(clazzStudent.getUid());
        }

        @Override
        public void onScoreClick(final ClassManageStudent clazzStudent) {
            if (clazzStudent == null) {
                return;
            }
            showScoreDialog(clazzStudent);
        }

        @Override
        public void onSortClick() {
            showSortMenu();
        }

        @Override
        public UserFlower getUserFlower(ClassManageStudent clazzStudent) {
            return getFlower(clazzStudent);
        }
    };


    /**
     * The popup is built once, so index 0 is preselected only at creation. Choosing an entry
     * clears that mode's cursor first, so paging restarts from "0". setSortMode then reloads only
     * if the mode actually changed.
     */
    private void showSortMenu() {
        if (sortDialog == null) {
            sortDialog = new AttachMenuPopup();
            sortDialog.init(this, sortOptions(), true);
            sortDialog.setSelectedIndex(0);
            sortDialog.setAttachMenuListener(new AttachMenuPopup.AttachMenuListener() {
                @Override
                public void onDismiss() {

                }

                @Override
                public void onItemSelected(String menuItem) {
                    if (StringUtils3.isEqual(menuItem, getResources().getString(R.string.class_student_sort_by_number))) {
                        lastNumberPersonId = "";
                        setSortMode(SORT_BY_NUMBER);
                    } else if (StringUtils3.isEqual(menuItem, getResources().getString(R.string.class_student_sort_by_score))) {
                        lastScorePersonId = "";
                        setSortMode(SORT_BY_SCORE);
                    } else if (StringUtils3.isEqual(menuItem, getResources().getString(R.string.class_student_sort_by_score_desc))) {
                        lastScoreDescPersonId = "";
                        setSortMode(SORT_BY_SCORE_DESC);
                    }
                }
            });
        }
        sortDialog.show(toolbar);
    }

    /**
     * The order here fixes which entry index 0 refers to, namely sorting by number.
     */
    private List<String> sortOptions() {
        List<String> result = new ArrayList<>();
        result.add(getResources().getString(R.string.class_student_sort_by_number));
        result.add(getResources().getString(R.string.class_student_sort_by_score));
        result.add(getResources().getString(R.string.class_student_sort_by_score_desc));
        return result;
    }

    /**
     * Picking the current mode again does nothing; a new mode resets groups and paging through
     * reloadAll.
     */
    private void setSortMode(int mode) {
        if (mode == sortMode) {
            return;
        }
        sortMode = mode;
        reloadAll();
    }

    /**
     * A student's url only decides whether the page opens at all. The page itself is built from
     * the class id, course id and student uid with "t" as the last argument.
     */
    private void openStudentPage(ClassManageStudent clazzStudent) {
        if (StringUtils3.isEmpty(clazzStudent.getUrl())) {
            return;
        }
        FanyaNavigator.getInstance().openUrl(this,
                "", 2,
                FanyaApiUrls.getStudentDetailUrl(clazz.id, course.id, clazzStudent.getUid(), "t"));
    }

    /**
     * The picker offers 21 values from -10 to 10. Index 21 / 2 = 10 is preselected, which is "0".
     * The chosen text is sent as a score change for this student.
     */
    private void showScoreDialog(final ClassManageStudent clazzStudent) {
        List<String> options = scoreOptions();
        final ProportionPicker picker = new ProportionPicker(this);
        picker.setType(3);
        picker.setData(options);
        picker.setSelectedIndex(options.size() / 2);
        picker.setOnProportionSelectListener(new ProportionPicker.OnProportionSelectListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSelected(int position, String text) {
                if (StringUtils3.isEmpty(text)) {
                    return;
                }
                applyIntegral(clazzStudent, text);
            }
        });
        picker.show();
    }

    /**
     * The old loader is destroyed first because initLoader would otherwise reuse an existing
     * loader with this id and ignore the new URL. The student and value ride along in
     * LoadCallbacks, so a successful response can update the local row.
     */
    private void applyIntegral(ClassManageStudent clazzStudent, String value) {
        getSupportLoaderManager().destroyLoader(LOADER_SET_INTEGRAL);
        Bundle bundle = new Bundle();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String apiUrl = FanyaApiUrls.getSetIntegralUrl(clazz.id, course.id, puid,
                clazzStudent.getUid(), value);
        bundle.putString("apiUrl", apiUrl);
        waitView.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(LOADER_SET_INTEGRAL, bundle, new LoadCallbacks(clazzStudent, value));
    }

    /**
     * Produces the strings "-10" through "10" in ascending order.
     */
    private List<String> scoreOptions() {
        List<String> optinos = new ArrayList<>();
        for (int i = -10; i < 11; i++) {
            optinos.add(i + "");
        }
        return optinos;
    }

    /**
     * Needs loaded class info, and the class detail must report permission 1; otherwise a toast is
     * shown and nothing opens. The settings screen returns the updated info under
     * REQUEST_CLASS_SETTING.
     */
    private void openClassSettings() {
        if (classInfo == null) {
            return;
        }

        if (classInfo.getAlertClazzDetail() != 1) {
            ToastUtil.showToast(this, "暂无操作权限");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        ClassManageInfoActivity.start2(this, bundle, REQUEST_CLASS_SETTING);
    }


    /**
     * The group is dismissed only after the user confirms; cancel just closes the dialog.
     */
    private void confirmDismissGroup(final ClassManageGroup group) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.class_manage_dismiss_group);
        dialog.setPositiveButton(getString(R.string.grouplist_Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int option) {
                dismissGroup(group);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }


    /**
     * The chooser is given the student's uid, and a RESULT_OK from it reloads everything because
     * the student may have changed group.
     */
    private void chooseGroupForStudent(ClassManageStudent clazzStudent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putString("userId", clazzStudent.getUid());
        ClassManageChooseGroupActivity.start(this, bundle, REQUEST_CHOOSE_GROUP);
    }

    /**
     * Posts courseId, classId and the student's personId, not the uid, as UTF-8 multipart fields.
     * A StringBody encoding failure is caught before the wait view appears, so no request is made.
     */
    private void removeStudent(final ClassManageStudent clazzStudent) {
        try {
            getSupportLoaderManager().destroyLoader(LOADER_REMOVE_STUDENT);
            String apiUrl = FanyaApiUrls.getRemoveStudentUrl();
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", apiUrl);
            MultipartEntity mEntity = new MultipartEntity();
            mEntity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            mEntity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            mEntity.addPart("personId", new StringBody(clazzStudent.getPersonId(), Charset.forName("utf-8")));
            waitView.setVisibility(View.VISIBLE);
            getSupportLoaderManager().initLoader(
                    LOADER_REMOVE_STUDENT, bundle, new LoadCallbacks(mEntity, clazzStudent));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Mode 1 opens the group editor for an existing group; the returned group's name is copied
     * back by renameGroup.
     */
    private void editGroupName(final ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("group", group);
        bundle.putInt("mode", 1);
        ClassManageGroupEditActivity
                .start(this, bundle, REQUEST_EDIT_GROUP);
    }

    /**
     * Option 1 opens the member list of this group. On return, everything reloads only if the
     * member screen reports isChanged.
     */
    private void openGroupMembers(final ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putParcelable("group", group);
        bundle.putInt("option", 1);

        Intent intent = new Intent(this, ClassManageGroupMemberActivity.class);
        intent.putExtras(bundle);

        ActivityStarter.startForResult(this, ClassManageGroupMemberActivity.class, bundle, REQUEST_GROUP_MEMBERS);
    }


    /**
     * Opens the user info screen for this uid, with the class chat context attached whenever both
     * course and class are set.
     */
    private void openChat(String puid) {
        Intent intent = new Intent(this, LoginInfoActivity.class);
        intent.putExtra("uid", puid);
        ChatCourseInfo info = buildChatCourseInfo(course, clazz);
        if (info != null) {
            intent.putExtra(ChatModes.KEY_MODE, ChatModes.MODE_CLASS);
            intent.putExtra("clazzData", info);
        }
        startActivity(intent);
    }

    /**
     * Returns null when either the course or the class is missing, which makes openChat open the
     * screen without class chat mode.
     */
    private ChatCourseInfo buildChatCourseInfo(Course course, Clazz clazz) {
        if (course == null || clazz == null) {
            return null;
        }

        ChatCourseInfo info = new ChatCourseInfo();
        info.setClassid(clazz.id);
        info.setClazzName(clazz.name);
        info.setCourseid(course.id);
        info.setCoursename(course.name);
        return info;
    }

    /**
     * Sends the group id as a decimal string in the clsInnerGroupId field. On success,
     * onDismissGroupResult reloads the whole list.
     */
    private void dismissGroup(final ClassManageGroup group) {
        try {
            waitView.setVisibility(View.VISIBLE);
            getSupportLoaderManager().destroyLoader(LOADER_DISMISS_GROUP);
            Bundle bundle = new Bundle();
            String apiUrl = FanyaApiUrls.getDismissGroupUrl();
            MultipartEntity mEntity = new MultipartEntity();
            mEntity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            mEntity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            mEntity.addPart("clsInnerGroupId", new StringBody(group.getGroupId() + "", Charset.forName("utf-8")));

            bundle.putString("apiUrl", apiUrl);
            getSupportLoaderManager().initLoader(LOADER_DISMISS_GROUP,
                    bundle, new LoadCallbacks(mEntity, group));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the class and its course by class id only. parseClassDetail turns the response into
     * a Clazz, and applyClassDetail then replaces both clazz and course.
     */
    private void loadClassDetail() {
        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_CLASS_DETAIL);
        String apiUrl = FanyaApiUrls.getClazzInfoUrl(clazz.id);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(LOADER_CLASS_DETAIL, bundle, new LoadCallbacks());
    }

    /**
     * Fetches the groups, student count and permissions; onClassInfoLoaded uses the result to
     * drive the student load.
     */
    private void loadClassInfo() {
        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_CLASS_INFO);
        String apiUrl = FanyaApiUrls.getClassManageInfoUrl(course.id, clazz.id, "t");
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(LOADER_CLASS_INFO, bundle, new LoadCallbacks());
    }


    /**
     * An initial call, or a page below 1, restarts at page 1, shows the wait view and clears all
     * three cursors, so the first page always sends "0". Otherwise the next page is requested with
     * the current mode's cursor. For example, score mode with page 2 and cursor "123" asks for
     * page 3 after "123", with sort argument 0. Number sort passes 0L and 0; both score modes pass
     * -1L.
     */
    private void loadStudents(boolean inital) {
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_STUDENT_LIST);
        int targetPage;
        if (inital || page < 1) {
            waitView.setVisibility(View.VISIBLE);
            targetPage = 1;
            lastNumberPersonId = "";
            lastScorePersonId = "";
            lastScoreDescPersonId = "";
        } else {
            targetPage = page + 1;
        }
        String apiUrl = null;

        if (sortMode == SORT_BY_NUMBER) {
            if (StringUtils3.isEmpty(
                    lastNumberPersonId)) {
                apiUrl = FanyaApiUrls.getStudentListUrl(course.id, clazz.id, 0L, targetPage, PAGE_SIZE, 0, "0");
            } else {
                apiUrl = FanyaApiUrls.getStudentListUrl(course.id, clazz.id, 0L, targetPage, PAGE_SIZE, 0, lastNumberPersonId);
            }
        } else if (sortMode == SORT_BY_SCORE) {
            if (StringUtils3.isEmpty(lastScorePersonId)) {
                apiUrl = FanyaApiUrls.getStudentListByScoreUrl(course.id, clazz.id, -1L, targetPage, PAGE_SIZE, "0", sortMode);
            } else {
                apiUrl = FanyaApiUrls.getStudentListByScoreUrl(course.id, clazz.id, -1L, targetPage, PAGE_SIZE, lastScorePersonId, sortMode);
            }
        } else {
            if (StringUtils3.isEmpty(lastScoreDescPersonId)) {
                apiUrl = FanyaApiUrls.getStudentListByScoreUrl(course.id, clazz.id, -1L, targetPage, PAGE_SIZE, "0", sortMode);
            } else {
                apiUrl = FanyaApiUrls.getStudentListByScoreUrl(course.id, clazz.id, -1L, targetPage, PAGE_SIZE, lastScoreDescPersonId, sortMode);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        getSupportLoaderManager().initLoader(LOADER_STUDENT_LIST, bundle, new LoadCallbacks());
    }


    /**
     * Only a successful result with data replaces the class, and the course is then taken from the
     * parsed class rather than kept from the intent.
     */
    private void applyClassDetail(Result result) {
        if (result.getStatus() == 1) {
            Clazz value = (Clazz) result.getData();
            if (value != null) {
                clazz = value;
                course = value.course;
            }
        }
    }

    /**
     * Applies the score change locally only after the server accepts it; otherwise the server
     * message is shown.
     */
    private void onIntegralResult(Result result, ClassManageStudent student, String value) {
        if (result.getStatus() == 1) {
            submitIntegral(student, value);
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }


    /**
     * Adds the chosen change to the first student with the same uid. For example, an integral of 5
     * with value "-3" becomes 2. A value that does not parse as an int is caught and leaves the
     * list unchanged.
     */
    private void submitIntegral(ClassManageStudent clazzStudent, String value) {
        if (clazzStudent == null || StringUtils3.isEmpty(value)) {
            return;
        }
        try {
            for (ClassManageStudent student : students) {
                if (StringUtils3.isEqual(student.getUid(), clazzStudent.getUid())) {
                    int originValue = student.getIntegral();
                    int newValue = Integer.parseInt(value) + originValue;
                    student.setIntegral(newValue);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the extra score is bumped locally; on failure the server message is shown.
     */
    private void onAddScoreResult(Result result, ClassManageStudent student, String value) {
        if (result.getStatus() == 1) {
            applyAddScore(student, value);
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Works like submitIntegral but on the addScore field: the parsed value is added to the first
     * matching student's current addScore.
     */
    private void applyAddScore(ClassManageStudent clazzStudent, String value) {
        if (clazzStudent == null || StringUtils3.isEmpty(value)) {
            return;
        }
        try {
            for (ClassManageStudent student : students) {
                if (StringUtils3.isEqual(student.getUid(), clazzStudent.getUid())) {
                    int originValue = student.getAddScore();
                    int newValue = Integer.parseInt(value) + originValue;
                    student.setAddScore(newValue);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A removal changes groups and counts alike, so success reloads everything rather than editing
     * the list.
     */
    private void onRemoveStudentResult(Result result, ClassManageStudent student) {
        if (result.getStatus() == 1) {
            reloadAll();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Dismissing a group moves its members, so success rebuilds the groups and students from the
     * server.
     */
    private void onDismissGroupResult(Result result, ClassManageGroup group) {
        if (result.getStatus() == 1) {
            reloadAll();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Stores the page and the cursor for the current sort mode. Page 1 or lower replaces the list,
     * putting a type 1 placeholder first only when students came back; later pages append.
     */
    private void onStudentsLoaded(Result result) {
        if (result.getStatus() == 1) {
            ClassStudentListData value = (ClassStudentListData) result.getData();
            page = value.getPage();
            if (sortMode == SORT_BY_NUMBER) {
                lastNumberPersonId = value.getLastClazzPersonId();
            } else if (sortMode == SORT_BY_SCORE) {
                lastScorePersonId = value.getLastClazzPersonId();
            } else {
                lastScoreDescPersonId = value.getLastClazzPersonId();
            }
            List<ClassManageStudent> list = value.getList();
            // On the first page, clearing before adding keeps a reload or a new sort from mixing
            // old rows with new ones.
            if (page <= 1) {
                students.clear();
                if (list != null && !list.isEmpty()) {
                    //在列表头部插入一个占位项
                    ClassManageStudent firstItem = new ClassManageStudent();
                    firstItem.setType(1);
                    students.add(firstItem);
                }
            }
            if (list != null) {
                students.addAll(list);
            }
            updateEmptyView();
            adapter.notifyDataSetChanged();
            // With more pages left, for example page 2 of 3, the footer offers loading more. On
            // the last page it is disabled and shows no more, and checkLoadMore runs again 100 ms
            // later, once the list has laid out the new rows.
            if (page < value.getPageCount()) {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            } else {

                footer.setLoadEnable(false);
                footer.showNoMore();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 100);
            }

        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Success replaces classInfo and rebuilds the groups. If the class has students the first page
     * is requested; otherwise the student list is emptied. The adapter is refreshed right away, so
     * groups show before students arrive. Failure shows the reload view, which retries through
     * reloadAll.
     */
    private void onClassInfoLoaded(Result result) {
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            groups.clear();
            List<ClassManageGroup> groupList = classInfo.getGroup();
            if (groupList != null && !groupList.isEmpty()) {
                addGroups(groupList);
            }
            if (classInfo.getStudentCount() > 0) {
                loadStudents(true);
            } else {
                students.clear();
            }
            showRightAction();
            updateEmptyView();
            // With no students and no groups there is nothing to page, so the footer is disabled.
            if (classInfo.getStudentCount() == 0 && groups.isEmpty()) {
                footer.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadAll();
                }
            });
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Appends the server's groups in the order received, after onClassInfoLoaded has cleared the
     * list.
     */
    private void addGroups(List<ClassManageGroup> groupList) {
        groups.addAll(groupList);

        for (ClassManageGroup group : groupList) {
            group.getGroupStudentCount();
        }
    }

    /**
     * Keeps the plus button visible once class info has loaded.
     */
    private void showRightAction() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    /**
     * The empty message appears only when the class count, the groups and the loaded students are
     * all empty, and classInfo must already be loaded. If adding students is allowed, the text
     * from the first occurrence of the tag string to the end becomes a blue, non-underlined link
     * that opens the add-student screen, so the tag string must occur in the message.
     */
    private void updateEmptyView() {
        if (classInfo.getStudentCount() <= 0 && groups.isEmpty() &&
                students.isEmpty()) {
            int openAddStudent = classInfo.getAddStudentBycouseSet();
            if (openAddStudent == 1) {
                String messages = getString(R.string.class_manager_empty_message);
                int tagIndex = messages.indexOf(getString(R.string.class_manager_empty_message_tag));
                SpannableString spannable = new SpannableString(messages);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openAddStudent();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#0099ff"));
                        ds.setUnderlineText(false);
                    }
                }, tagIndex, messages.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyMessageView.setText(spannable);
                emptyMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyMessageView.setText(R.string.class_manager_empty_message_no_auth);
            }
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from loadCompleteListener before onLoadFinished. It reads the "result" field as the
     * status. On status 1, "data" is parsed as a ClassStudentListData of ClassManageStudent, and a
     * null parse becomes an empty object so onStudentsLoaded can read its fields. Any other status
     * keeps "msg" for the toast. Blank raw data or a parse error leaves the result as the loader
     * produced it.
     */
    private void parseStudentList(Result result) {
        String rawValue = result.getRawData();
        if (StringUtils3.isBlank(rawValue)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(rawValue);
            int status = json.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                String arrVal = json.optString("data");
                ParameterizedType type = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                result.setData((ClassStudentListData) JsonHelper.getInstance().fromJson(arrVal, type));
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData());
                }
            } else {
                result.setMessage(json.optString("msg"));
            }

        } catch (Exception e) {
            // 解析失败时保留原结果
        }
    }

    /**
     * Takes the first element of the "data" array as the class and the first element of its
     * course's "data" array as the course. Status 1 and the data are set only when the outer array
     * is non-empty, so a result without it keeps its original status and applyClassDetail leaves
     * clazz alone.
     */
    private void parseClassDetail(Context context, Result result) {
        if (StringUtils3.isBlank(result.getRawData())) {
            return;
        }
        Clazz parsedClassObject = new Clazz();
        Course course = new Course();
        try {
            JSONObject responseJO = new JSONObject(result.getRawData());
            JSONArray jsonArray = responseJO.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject clazzJO = (JSONObject) jsonArray.get(0);
                parsedClassObject.id = clazzJO.optString("id");
                parsedClassObject.chatid = clazzJO.optString("chatid");
                parsedClassObject.bbsid = clazzJO.optString("bbsid");
                parsedClassObject.name = clazzJO.optString("name");
                JSONArray courseJA = clazzJO.optJSONObject("course").optJSONArray("data");
                if (courseJA != null && courseJA.length() > 0){
                    JSONObject courseJO = (JSONObject) courseJA.get(0);
                    course.id = courseJO.optString("id");
                    course.imageurl = courseJO.optString("imageurl");
                    course.name = courseJO.optString("name");
                }
                parsedClassObject.course = course;
                result.setStatus(1);
                result.setData(parsedClassObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the class editor with the current course and class under a rename title; the result
     * comes back under REQUEST_RENAME_CLASS.
     */
    private void renameClass(String name) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseInfo", course);
        bundle.putParcelable("classInfo", clazz);
        bundle.putString("title", getString(R.string.common_rename));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RENAME_CLASS);
    }

    /**
     * Shows nothing until class info is loaded, because addMenuItems returns null before then. The
     * popup is dismissed before the chosen entry is handled.
     */
    private void showAddMenu() {
        List<String> items = addMenuItems();
        if (items != null && !items.isEmpty()) {
            final ListPopupMenu popupMenu = new ListPopupMenu();
            popupMenu.init(this, items);
            popupMenu.show(toolbar, Gravity.TOP | Gravity.RIGHT);
            popupMenu.setOnItemClickListener(new ListPopupMenu.ListPopupMenuItemListener() {
                @Override
                public void onItemClick(String item) {
                    popupMenu.dismiss();
                    onAddMenuClick(item);
                }
            });
        }
    }

    /**
     * Entries are matched by their displayed text, so the labels here must be the same resources
     * that addMenuItems uses.
     */
    private void onAddMenuClick(String item) {
        if (StringUtils3.isEqual(item, getString(R.string.class_manager_new_group))) {
            createGroup();
        } else if (StringUtils3.isEqual(item, getString(R.string.class_manager_add_student))) {
            openAddStudent();
        } else if (StringUtils3.isEqual(item, getString(R.string.common_batch_edit))) {
            openBatchEdit();
        } else if (StringUtils3.isEqual(item, getString(R.string.class_manager_class_setting))) {
            openClassSettings();
        } else if (StringUtils3.isEqual(item, getString(R.string.class_manager_activity_report))) {
            openActivityReport();
        }
    }

    /**
     * Builds the report URL from the class id, the signed-in account's puid and the course id, and
     * opens it in the app's web view.
     */
    private void openActivityReport() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = FanyaApiUrls.getActivityReportUrl(clazz.id, puid, course.id);
        FanyaNavigator.getInstance().openUrl(this, "", 2, url);
    }

    /**
     * Mode 3 opens batch editing for the whole class, including classInfo, and a RESULT_OK from it
     * reloads everything.
     */
    private void openBatchEdit() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putInt("mode", 3);
        new Intent(this, GroupBatchEditActivity.class).putExtras(bundle);
        ActivityStarter.startForResult(this, GroupBatchEditActivity.class, bundle, REQUEST_BATCH_EDIT);
    }

    private void createGroup() {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        args.putInt("mode", 2);
        ClassManageGroupEditActivity
                .start(this, args, REQUEST_NEW_GROUP);
    }

    /**
     * The arguments are nested under one "args" extra rather than set as top-level extras. Group
     * choice is enabled and verification is off. A RESULT_OK from the screen reloads everything.
     */
    private void openAddStudent() {
        Bundle args = new Bundle();
        args.putString("classId", clazz.id);
        args.putString("courseId", course.id);
        args.putString("courseAuthName", course.teacherfactor);
        args.putInt("memberType", 0);
        args.putBoolean("needVerification", false);
        args.putBoolean("chooseGroup", true);
        args.putString("title", getString(R.string.pcenter_notes_group_new_member));
        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_ADD_STUDENT);
    }

    /**
     * Add student is offered only when the class allows it (value 1); class settings is always
     * offered once class info is loaded.
     */
    private List<String> addMenuItems() {
        if (classInfo == null) {
            return null;
        }
        List<String> items = new ArrayList<>();
        if (classInfo.getAddStudentBycouseSet() == 1) {
            items.add(getString(R.string.class_manager_add_student));
        }
        items.add(getString(R.string.class_manager_class_setting));
        return items;
    }

    /**
     * Loader callbacks receive only an id and a Bundle, so each request creates its own instance
     * carrying what its result handler needs: the multipart body for posts, and the group, student
     * or score value to patch afterwards.
     */
    private class LoadCallbacks implements LoaderManager.LoaderCallbacks {

        private MultipartEntity entity;
        private ClassManageGroup group;
        private ClassManageStudent student;
        private String value;

        public LoadCallbacks() {
        }

        public LoadCallbacks(ClassManageStudent student, String value) {
            this.student = student;
            this.value = value;
        }

        public LoadCallbacks(MultipartEntity entity, ClassManageGroup group) {
            this.entity = entity;
            this.group = group;
        }

        public LoadCallbacks(MultipartEntity entity, ClassManageStudent student) {
            this.entity = entity;
            this.student = student;
        }

        /**
         * Class info, student list and score requests are built from args alone. Every other id
         * gets the stored entity, which stays null for the class detail request because
         * loadClassDetail uses the no-argument constructor. Each loader gets loadCompleteListener
         * so the raw response is parsed before it is delivered.
         */
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader;
            if (id == LOADER_CLASS_INFO || id == LOADER_STUDENT_LIST ||
                    id == LOADER_SET_INTEGRAL) {
                loader = new DataLoader(TeacherClassGroupManagerActivity.this, args);
            } else {
                loader = new DataLoader(TeacherClassGroupManagerActivity.this, args, entity);
            }
            loader.setOnCompleteListener(loadCompleteListener);

            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            dispatchResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }


        /**
         * Hides the wait view whenever any loader finishes. The loader is destroyed so a later
         * initLoader with the same id starts a fresh request and this result is not delivered
         * again. The id then picks the handler, passing on the context this instance carries.
         */
        public void dispatchResult(Loader loader, Result result) {
            waitView.setVisibility(View.GONE);
            int id = loader.getId();
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOADER_CLASS_INFO) {
                onClassInfoLoaded(result);
            } else if (id == LOADER_STUDENT_LIST) {
                onStudentsLoaded(result);
            } else if (id == LOADER_DISMISS_GROUP) {
                onDismissGroupResult(result, group);
            } else if (id == LOADER_REMOVE_STUDENT) {
                onRemoveStudentResult(result, student);
            } else if (id == LOADER_ADD_SCORE) {
                onAddScoreResult(result, student, value);
            } else if (id == LOADER_SET_INTEGRAL) {
                onIntegralResult(result, student, value);
            } else if (id == LOADER_CLASS_DETAIL) {
                applyClassDetail(result);
            }
        }
    }

    /**
     * Turns the raw response into a status, data and message before the result reaches
     * dispatchResult. Dismiss, add score and remove use the shared status parser, and the score
     * request uses DataParser's.
     */
    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_CLASS_INFO) {
                ClassDataCache.getInstance().parseClassManageInfo(result);
            } else if (id == LOADER_STUDENT_LIST) {
                parseStudentList(result);
            } else if (id == LOADER_DISMISS_GROUP || id == LOADER_ADD_SCORE) {
                ClassDataCache.getInstance().parseResultStatus(result);
            } else if (id == LOADER_REMOVE_STUDENT) {
                ClassDataCache.getInstance().parseResultStatus(result);
            } else if (id == LOADER_SET_INTEGRAL) {
                DataParser.parseResultStatus(context, result);
            } else if (id == LOADER_CLASS_DETAIL) {
                parseClassDetail(context, result);
            }
        }
    };


    /**
     * Any class refresh event rebuilds the whole screen.
     */
    @Subscribe
    public void reloadData(ClassRefreshEvent refreshEvent) {
        reloadAll();
    }

    /**
     * The event carries JSON with a uid and an integral. Unlike submitIntegral, this sets the
     * value outright instead of adding to it. Empty data or a finishing activity is ignored, and a
     * non-numeric integral is caught, leaving the list unchanged.
     */
    @Subscribe
    public void updateStudentIntegral(IntegralUpdateEvent integralEvent) {
        String rawData = integralEvent.data;
        if (StringUtils3.isEmpty(rawData) || isFinishing()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(rawData);
            String uid = json.optString("uid");
            String loginName = json.optString("loginName");
            String integral = json.optString("integral");
            for (ClassManageStudent student : students) {
                if (StringUtils3.isEqual(student.getUid(), uid)) {
                    student.setIntegral(Integer.parseInt(integral));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing groups and resetting page to 0 makes the class info result rebuild the groups, and
     * makes loadStudents restart at page 1 with fresh cursors.
     */
    private void reloadAll() {
        groups.clear();
        page = 0;
        loadClassInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupRecyclerView so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_STUDENT) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_REFRESH) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_NEW_GROUP) { // 增加分组
            if (resultCode == resultCode && data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    insertGroup(group);
                    if (classInfo != null) {
                        updateEmptyView();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_EDIT_GROUP) { // 修改分组
            if (resultCode == resultCode && data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    renameGroup(group);
                    adapter.notifyDataSetChanged();

                }
            }
        } else if (requestCode == REQUEST_CHOOSE_GROUP) { // 选择一个组
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_CLASS_SETTING) { // 更新班级信息
            // Takes over the returned class info and shows its class name as the title.
            if (resultCode == resultCode && data != null) {
                ClassManageInfo classInfo = (ClassManageInfo) data.getParcelableExtra("classInfo");
                if (classInfo != null) {
                    this.classInfo = classInfo;
                    toolbar.getTitleView().setText(classInfo.getClazzName());
                }
            }
        } else if (requestCode == REQUEST_GROUP_MEMBERS) { // 分组更新
            if (resultCode == resultCode && data != null &&
                    data.getBooleanExtra("isChanged", false)) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_BATCH_GROUP){
            if (resultCode == RESULT_OK) {
                loadStudents(true);
            }
        }
    }

    /**
     * Copies only the name onto the first stored group with the same id; other fields and the
     * group's position stay as they were.
     */
    private void renameGroup(ClassManageGroup group) {
        for (ClassManageGroup saveGroup : groups) {
            if (saveGroup.getGroupId() == group.getGroupId()) {
                saveGroup.setGroupName(group.getGroupName());
                break;
            }
        }
    }

    /**
     * If groups exist, the new group goes just before the last no-group row (id 0, type 2),
     * scanning from the end, or at the end if there is none. For example [title, A, B, no group]
     * becomes [title, A, B, new, no group]. With no groups yet, a type 1 title row is created,
     * then the group, then, if students are loaded, a no-group row whose count is the class's
     * student count.
     */
    private void insertGroup(ClassManageGroup group) {
        if (!groups.isEmpty()) {
            // 查找"未分组"的索引
            int index = -1;
            for (int i = groups.size() - 1; i >= 0; i--) {
                ClassManageGroup saveGroup = groups.get(i);
                if (saveGroup.getGroupId() == 0 && saveGroup.getType() == 2) {
                    index = i;
                    break;
                }

            }
            if (index != -1) {
                groups.add(index, group);
            } else {
                groups.add(group);
            }

        } else {
            ClassManageGroup titleGroup = new ClassManageGroup();
            titleGroup.setType(1);
            groups.add(titleGroup);
            groups.add(group);
            if (!students.isEmpty()) {
                ClassManageGroup ungroup = new ClassManageGroup();
                ungroup.setGroupId(0L);
                ungroup.setType(2);
                ungroup.setGroupName("未分组");
                ungroup.setGroupStudentCount(classInfo.getStudentCount());
                groups.add(ungroup);
            }
        }
    }

    /**
     * Launches this screen for a result; the three extras are the ones readIntentArgs reads, and a
     * missing class or course id makes the new screen finish immediately.
     */
    public static void start(Activity context, String classId,
                             String courseId, String className, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", className);
        Intent intent = new Intent(context, TeacherClassGroupManagerActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Delivered on the main thread because it touches the toolbar; the class from the event
     * replaces clazz, and its name becomes the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassNameEvent nameEvent) {
        clazz = nameEvent.getClazz();
        toolbar.getTitleView().setText(clazz.name);
    }

    /**
     * The helper is created once and refreshes the list whenever flowers finish loading. Each call
     * requests flowers for the uids of all students currently loaded.
     */
    protected void loadFlowers() {
        if (flowerManager == null) {
            flowerManager = new FlowerHelper(this, getSupportLoaderManager());
            flowerManager.setOnFlowerLoadedListener(new FlowerHelper.OnFlowerLoadedListener() {
                @Override
                public void onLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> pufids = new ArrayList<>();
        if (students != null) {
            pufids.addAll(collectStudentUids());
        }
        flowerManager.loadFlowers(pufids);
    }


    /**
     * Skips students with an empty uid; duplicate uids are kept.
     */
    private List<String> collectStudentUids() {
        List<String> uids = new ArrayList<>();
        for (ClassManageStudent student : students) {
            if (!StringUtils3.isEmpty(student.getUid())) {
                uids.add(student.getUid());
            }
        }
        return uids;
    }

    /**
     * Returns null until loadFlowers has created the helper; after that the helper's own lookup by
     * uid decides the result.
     */
    private UserFlower getFlower(ClassManageStudent student) {
        if (flowerManager == null) {
            return null;
        }
        String uid = student.getUid();
        return flowerManager.getFlower(uid);
    }
}
