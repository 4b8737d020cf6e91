/*
 * Shows a teacher's management screen for one class of a course, with a swipeable list of groups
 * and a paged student list. onCreate reads the class and course ids from the intent, then starts
 * loader requests for class details and for management info. The management info request fetches
 * page one of students when the class has any. Every request runs through a LoaderResultCallback:
 * loaderCompleteListener parses the raw response into a Result in the background, and
 * handleLoadResult routes it by loader id to a handler on the main thread. Paging state (pageIndex
 * plus one cursor per sort mode) is shared by loadStudents and onStudentsLoaded, and reloadAll
 * resets it. Child screens report back through activity results and EventBus events, and most of
 * these end in reloadAll.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.ClazzStore;
import com.elnoren.fanya.aphone.FanyaNavigator;
import com.elnoren.fanya.aphone.ui.course.CourseGroupChatLabel;
import com.elnoren.fanya.aphone.view.InviteClassDialog;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.ActivityStarter;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.mobile.ApiConstants;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatConversationManager;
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
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.flower.FlowerHelper;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.elnoren.mobile.widget.StiffSearchBar;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherClassManagerActivity extends BaseActivity {

    /**
     * Twenty rows per page, the same count loadStudents passes as a literal when it builds the
     * student-list URLs.
     */
    private static final int PAGE_SIZE = 20;
    // Title
    private View leftButton;
    /**
     * Shows the class name through updateTitle. It is also the anchor view for the sort popup in
     * showSortDialog.
     */
    private TextView titleView;
    /**
     * Starts with the class-chat icon and becomes visible once management info has loaded. Tapping
     * it opens the class chat, which needs a chat id from the class-details request.
     */
    private Button rightButton;

    // RecyclerView
    private SwipeRecyclerView recyclerView;
    /**
     * Built in setupRecyclerView from the groups and students lists below. It must exist before
     * bindListeners runs, because that method installs its callbacks.
     */
    private TeacherClassManageAdapter adapter;
    /**
     * Second header row under the search bar. It receives classInfo each time management info
     * loads successfully.
     */
    private ClassManageHeaderView headerView;
    /**
     * Paging footer added to the adapter. Its load-enable flag and more/no-more state are set by
     * onStudentsLoaded and checkLoadMore.
     */
    private ListFooter footer;

    // Data / Paging
    private ClassManageInfo classInfo;
    /**
     * Changed only in place (clear, add) and then redrawn with notifyDataSetChanged. These same
     * list objects are passed to the adapter constructor.
     */
    private ArrayList<ClassManageGroup> groups = new ArrayList<>();
    /**
     * Rows for the student section. After page one holds any students, index 0 is a synthetic
     * title row of type 1 with no student data, and later pages are appended after it.
     */
    private List<ClassManageStudent> students = new ArrayList<>();
    /**
     * Created while the activity is built on the main thread, so the delayed checkLoadMore it
     * posts also runs there and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the id and name taken from the intent until onClazzInfoLoaded replaces it with
     * the parsed object that carries the chat id and course.
     */
    private Clazz clazz;
    private Course course;
    /**
     * One paging cursor per sort mode, each holding the last class-person id of the previous page
     * for that mode. An empty cursor makes loadStudents send "0", which asks for the first page of
     * that ordering.
     */
    private String scoreCursor, scoreDescCursor, numberCursor;
    /**
     * Page number the server reported for the last page loaded. A value of 0 or less means nothing
     * is loaded, so the next request asks for page 1; otherwise it asks for pageIndex + 1.
     */
    private int pageIndex;
    /**
     * Starts on ordering by number, which matches index 0 of sortOptions. The two score values are
     * passed straight through as the sortMode argument of the score-list URL.
     */
    private int sortMode = SORT_BY_NUMBER;
    public static final int SORT_BY_SCORE = 0;
    public static final int SORT_BY_SCORE_DESC = 1;
    public static final int SORT_BY_NUMBER = 2;
    /**
     * Created lazily by refreshFlowers. Until then getStudentFlower returns null for every
     * student.
     */
    private FlowerHelper flowerHelper;

    // UI State
    private View progressBar;
    private TextView emptyView;
    /**
     * Becomes visible only when management info fails to load. Its click handler is attached at
     * that point and calls reloadAll.
     */
    private View reloadView;
    private CourseGroupChatLabel chatLabel;
    private AttachMenuPopup sortPicker;
    private CourseQrCode qrCode;
    private InviteClassDialog inviteDialog;

    // Loader IDs
    private static final int LOADER_CLASS_MANAGE_INFO = 0xff00;
    private static final int LOADER_STUDENTS = 0xff01;
    private static final int LOADER_DISMISS_GROUP = 0xff02;
    private static final int LOADER_REMOVE_STUDENT = 0xff03;
    private static final int LOADER_ADD_SCORE = 0xff04;
    private static final int LOADER_SET_INTEGRAL = 0xff05;
    private static final int LOADER_QR_CODE = 0xff06;
    private static final int LOADER_CLAZZ_INFO = 0xff07;

    /**
     * Request codes for child screens, matched in onActivityResult to decide whether to reload
     * everything, patch the group list, or replace classInfo.
     */
    private static final int REQUEST_ADD_STUDENT = 0xfe00;
    private static final int REQUEST_SEARCH = 0xfe01;
    private static final int REQUEST_GROUP_DETAIL = 0xfe02;
    private static final int REQUEST_NEW_GROUP = 0xfe03;
    private static final int REQUEST_EDIT_GROUP = 0xfe04;
    private static final int REQUEST_CHOOSE_GROUP = 0xfe05;
    private static final int REQUEST_CLASS_SETTING = 0xfe06;
    private static final int REQUEST_BATCH_EDIT = 0xfe07;
    private static final int REQUEST_RENAME_CLASS = 0xfe08;
    private static final int REQUEST_GROUP_MANAGE = 0xfe09;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_class_manager);

        // Without a class id and a course id nothing can be loaded, so the screen closes before
        // any view setup or EventBus registration.
        if (!parseIntentArgs()) {
            finish();
            return;
        }

        initViews();
        loadClazzInfo();
        setupRecyclerView();

        bindListeners();
    }

    /**
     * Returns false when there are no extras, or when classId or courseId is empty. className may
     * be null, which leaves the title blank. Only the ids and the name are filled in here; the
     * chat id and course name arrive later from the class-details request.
     */
    private boolean parseIntentArgs() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        String classId = bundle.getString("classId");
        String courseId = bundle.getString("courseId");
        String className = bundle.getString("className");
        if (StringUtils3.isEmpty(classId) || StringUtils3.isEmpty(courseId)) {
            return false;
        }
        clazz = new Clazz();
        clazz.id = classId;
        clazz.name = className;

        course = new Course();
        course.id = courseId;

        return true;
    }

    /**
     * Looks up the toolbar, list and status views. It hides the progress, reload and empty views
     * so that only the loaders decide when these appear.
     */
    private void initViews() {
        leftButton = findViewById(R.id.btnLeft);
        titleView = findViewById(R.id.tvTitle);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_chat, 0, 0, 0);
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rvView);
        emptyView = findViewById(R.id.tvEmptyMessage);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        findViewById(R.id.tvEmptyMessage).setVisibility(View.GONE);
    }

    /**
     * Registers with EventBus only after the adapter and its lists exist, because the subscriber
     * methods read students and call adapter.notifyDataSetChanged. The headers go in before the
     * footer. The swipe-menu creator and click listener must be set before setAdapter so the rows
     * get their menus.
     */
    private void setupRecyclerView() {
        updateTitle();
        titleView.setText(clazz.name);

        adapter = new TeacherClassManageAdapter(this, groups, students);
        adapter.setSortType(sortMode);

        EventBus.getDefault().register(this);
        initHeader();
        initFooter();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setOnItemMenuClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // Starts the management-info request. On success it fills groups and fetches the first
        // student page.
        loadClassManageInfo();
    }

    /**
     * Makes the menu item just wide enough for its label. The label is measured at 16sp and 24dp
     * is added for padding. For example, a label measuring 64 px on a screen where 24dp is 72 px
     * gives an item 136 px wide. It uses the textPaint field, which is set up during field
     * initialisation, before onCreate.
     */
    private SwipeMenuItem createMenuItem(String title, int color) {
        textPaint.setTextSize(DisplayUtils.spToPx(this, 16.0F));
        int width = (int) textPaint.measureText(title) + DisplayUtils.dp2px(this, 24.0F);
        return new SwipeMenuItem(this)
               .setBackgroundColor(color)
               .setText(title)
               .setTextColor(Color.WHITE)
               .setTextSize(16)
               .setWidth(width)
               .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Lets the title wrap to two lines with an ellipsis at the end. A name of 8 or more characters
     * is drawn at 14sp and shorter names at 18sp. For example, "ABCDEFGH" (8 characters) gets 14sp
     * and "Class 1" gets 18sp. A null name also gets 18sp.
     */
    private void updateTitle() {
        titleView.setSingleLine(false);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (clazz.name != null && clazz.name.length() >= 8){
            titleView.setTextSize(14);
        } else {
            titleView.setTextSize(18);
        }
        titleView.setText(clazz.name);
    }

    /**
     * Both toolbar buttons share one listener type that branches on the view id. Every
     * scroll-state change re-runs checkLoadMore so the footer state follows what is visible.
     */
    private void bindListeners() {
        leftButton.setOnClickListener(new ToolbarClickListener());
        rightButton.setOnClickListener(new ToolbarClickListener());
        adapter.setAdapterCallback(adapterCallback);
        adapter.setFooterCallback(footerLoadListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
    }

    /**
     * The footer starts disabled. onStudentsLoaded enables it when more pages remain, and its
     * load-more callback asks for the next page with loadStudents(false).
     */
    private void initFooter() {
        footer = new ListFooter(this);

        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadStudents(false);
            }
        });

        // Stays off until the first student page reports that more pages exist.
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
    }

    /**
     * Adds two header rows in order: a search bar that opens the search screen, then the
     * management header whose four buttons lead to class settings, group management, adding
     * students and the invite code.
     */
    private void initHeader() {
        StiffSearchBar searchBtn = new StiffSearchBar(this);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openSearch();
            }
        });

        adapter.addHeaderView(searchBtn);

        headerView = new ClassManageHeaderView(this);
        headerView.setOnTeacherClassManagerHeadViewListener(new ClassManageHeaderView.OnTeacherClassManagerHeadViewListener() {
            @Override
            public void onClassSettingClick() {
                openClassSetting();
            }

            @Override
            public void onGroupManageClick() {
                openGroupManager();
            }

            @Override
            public void onAddStudentClick() {
                openAddStudent();
            }

            @Override
            public void onInviteClick() {
                showInviteCode();
            }
        });

        adapter.addHeaderView(headerView);
    }

    /**
     * Does nothing until a chat id is known. That id is filled only from the class-details
     * response parsed in parseClazzJson.
     */
    private void openClassChat() {
        if (clazz != null) {
            if (StringUtils3.isEmpty(clazz.chatid)) {
                return;
            }
            FanyaNavigator.getInstance().openClassChat(this, clazz, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshChatLabel() {
        if (StringUtils3.isEmpty(clazz.chatid)) {
            return;
        }
        ChatConversationManager conversationMgr = ChatConversationManager.getInstance(this);
        if (clazz != null) {
            ConversationInfo clazzChat = conversationMgr.findConversation(clazz.chatid);
            chatLabel.bindConversation(clazzChat);
        }
    }

    /**
     * Whatever result the group-management screen returns, onActivityResult refetches management
     * info under REQUEST_GROUP_MANAGE.
     */
    private void openGroupManager() {
        TeacherClassGroupManagerActivity.start(this, clazz.id, course.id, clazz.name, REQUEST_GROUP_MANAGE);
    }

    /**
     * Runs only when the footer status is 2. It compares the adapter's data count with the span of
     * visible positions. For example, visible positions 0 to 9 give a span of 9, so a data count
     * of 30 enables the footer and shows the no-more state, while a count of 5 disables it.
     */
    private void checkLoadMore() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (adapter.getDataCount() > lastVisiblePosition - firstVisiblePosition) {
                footer.setLoadEnable(true);
                footer.showNoMore();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    /**
     * Role 3 is treated as an assistant, so the call removes that role. Any other role is promoted
     * through addClassMembers with member type "2" and a memberInfo JSON body. Only a response
     * with result 1 changes the local role and redraws. Other responses show the server msg if it
     * is not blank, and a network failure does nothing.
     */
    private void toggleAssistant(final ClassManageStudent student) {
        try {
            if (student.getRole() == 3) {
                cancelAssistant(student);
            } else {
                NetworkClient.getInstance().baseUrl(ApiConstants.BASE_URL).create(TeachingPlanApi.class)
                .addClassMembers(clazz.id, course.id, "2", buildMemberInfoJson(student))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            int result = object.optInt("result");
                            String msg = object.optString("msg");
                            if (result == 1) {
                                // Changes the role locally instead of reloading, so the row
                                // reflects the new assistant state at once.
                                student.setRole(3);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (!StringUtils3.isBlank(msg)) {
                                    ToastUtil.showToast(TeacherClassManagerActivity.this, msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to remove the assistant role for this course member. A true status sets the
     * local role to 4 and redraws. A false or missing status shows a fixed permission message. A
     * response that fails to parse is only logged.
     */
    private void cancelAssistant(final ClassManageStudent student) {
        NetworkClient.getInstance().baseUrl(ApiConstants.BASE_URL).create(TeachingPlanApi.class)
        .removeAssistant(course.id, student.getUid())
        .enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    boolean status = object.optBoolean("status", false);
                    object.optString("msg");
                    if (status) {
                        student.setRole(4);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(TeacherClassManagerActivity.this, "无权限操作");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Wraps a single member in the body shape the add-members call expects:
     * {"memberInfo":[{"uid":...,"personId":...,"name":...}]}. If the member object cannot be
     * built, the array stays empty. Null is returned only when building the outer object throws.
     */
    private String buildMemberInfoJson(ClassManageStudent student) {
        try {
            JSONArray array = new JSONArray();
            JSONObject object = buildMemberJson(student);
            if (object != null) {
                array.put(object);
            }
            JSONObject element = new JSONObject();
            element.put("memberInfo", array);
            return element.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one member entry from the student's uid, personId and name. It returns null when a
     * put throws.
     */
    private JSONObject buildMemberJson(ClassManageStudent student) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", student.getUid());
            object.put("personId", student.getPersonId());
            object.put("name", student.getName());
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The popup is created once and reused. Its selected index is set to 0 only on that first
     * creation. A choice is identified by comparing the tapped text with the three sort-label
     * resources. The cursor for the chosen mode is cleared before setSortMode, so the new ordering
     * starts from its first page.
     */
    private void showSortDialog() {
        if (sortPicker == null) {
            sortPicker = new AttachMenuPopup();
            sortPicker.init(this, sortOptions(), true);
            sortPicker.setSelectedIndex(0);
            sortPicker.setAttachMenuListener(new AttachMenuPopup.AttachMenuListener() {
                @Override
                public void onDismiss() {

                }

                @Override
                public void onItemSelected(String sort) {
                    if (StringUtils3.isEqual(sort, getResources().getString(R.string.class_student_sort_by_number))) {
                        numberCursor = "";
                        setSortMode(SORT_BY_NUMBER);
                    } else if (StringUtils3.isEqual(sort, getResources().getString(R.string.class_student_sort_by_score))) {
                        scoreCursor = "";
                        setSortMode(SORT_BY_SCORE);
                    } else if (StringUtils3.isEqual(sort, getResources().getString(R.string.class_student_sort_by_score_desc))) {
                        scoreDescCursor = "";
                        setSortMode(SORT_BY_SCORE_DESC);
                    }
                }
            });
        }

        sortPicker.show(titleView);
    }

    /**
     * The order of the labels matters: index 0 is order by number, which matches both the default
     * sortMode and the popup's initial selection of 0.
     */
    private List<String> sortOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.class_student_sort_by_number));
        options.add(getResources().getString(R.string.class_student_sort_by_score));
        options.add(getResources().getString(R.string.class_student_sort_by_score_desc));
        return options;
    }

    /**
     * Choosing the mode that is already active does nothing. Any other mode triggers reloadAll,
     * which resets pageIndex and refetches management info. That in turn reloads the student list
     * from page 1 in the new order when the class has students.
     */
    private void setSortMode(int sortMode) {
        if (sortMode == this.sortMode) {
            return;
        }
        this.sortMode = sortMode;
        reloadAll();
    }

    @NonNull
    private ListFooterCallback footerLoadListener = new ListFooterCallback() {
        @Override
        public void onFooterShow(View view) {
            if (view != null && view instanceof ListFooter) {
                ((ListFooter) view).startLoad();
            }
        }
    };

    /**
     * Uses the student's url only as a gate: a student without one cannot be opened. The page
     * opened is built from the class id, course id, student uid and "t", and is shown with mode 2.
     */
    private void openStudentDetail(ClassManageStudent student) {
        if (StringUtils3.isEmpty(student.getUrl())) {
            return;
        }
        String url = FanyaApiUrls.getStudentDetailUrl(clazz.id, course.id, student.getUid(), "t");
        FanyaNavigator.getInstance().openUrl(this, "", 2, url);
    }

    /**
     * The picker offers -10 to 10. It starts at index options.size() / 2 = 21 / 2 = 10, which is
     * "0". An empty selection is ignored, and any other value is sent unchanged to
     * setStudentIntegral.
     */
    private void showScoreDialog(final ClassManageStudent student) {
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
            public void onSelected(int position, String value) {
                if (StringUtils3.isEmpty(value)) {
                    return;
                }
                setStudentIntegral(student, value);
            }
        });
        picker.show();
    }

    /**
     * Everything is carried in the URL, including the signed-in account's puid and the chosen
     * value. onCreateLoader therefore builds this loader without a body. The callback keeps the
     * student and the value so onIntegralResult can add the value to the local row on success.
     */
    private void setStudentIntegral(final ClassManageStudent student, final String integral) {
        getSupportLoaderManager().destroyLoader(LOADER_SET_INTEGRAL);
        Bundle args = new Bundle();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = FanyaApiUrls.getSetIntegralUrl(clazz.id, course.id, puid, student.getUid(), integral);
        args.putString("apiUrl", url);
        progressBar.setVisibility(View.VISIBLE);
        getSupportLoaderManager()
        .initLoader(LOADER_SET_INTEGRAL, args, new LoaderResultCallback(student, integral));
    }

    /**
     * Sends uid, clazzId and score as UTF-8 multipart parts to the add-score URL. The callback
     * carries the entity, student and score so that on success applyAddScore can add the score
     * locally. Failures while building the request are only logged.
     */
    private void addStudentScore(final ClassManageStudent student, final String score) {
        getSupportLoaderManager().destroyLoader(LOADER_ADD_SCORE);
        try {
            Bundle args = new Bundle();
            String url = FanyaApiUrls.getAddScoreUrl();
            args.putString("apiUrl", url);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("uid", new StringBody(student.getUid(), Charset.forName("utf-8")));
            entity.addPart("clazzId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("score", new StringBody(score, Charset.forName("utf-8")));
            progressBar.setVisibility(View.VISIBLE);
            getSupportLoaderManager().initLoader(LOADER_ADD_SCORE, args,
                    new LoaderResultCallback(entity, student, score));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the 21 labels "-10" to "10" in ascending order, from i = -10 up to but not including
     * 11.
     */
    private List<String> scoreOptions() {
        List<String> options = new ArrayList<>();
        for (int i = -10; i < 11; i++) {
            options.add(i + "");
        }
        return options;
    }

    /**
     * Needs management info to be loaded and alertClazzDetail to equal 1. Without info it returns
     * silently; with info but no permission it shows a toast. The settings screen may return an
     * updated classInfo under REQUEST_CLASS_SETTING.
     */
    private void openClassSetting() {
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
     * Opens the student's profile page in mode 2, built from the class id and student uid.
     */
    private void openStudentProfile(ClassManageStudent student) {
        String url = FanyaApiUrls.getStudentProfileUrl(clazz.id, student.getUid());
        FanyaNavigator.getInstance().openUrl(this, "", 2, url);
    }

    /**
     * Bridge from list rows to the activity. getClassInfo returns null until management info has
     * loaded. Each row action ignores a null student or group before opening its screen or dialog.
     */
    private TeacherClassManageAdapter.AdapterCallback adapterCallback = new TeacherClassManageAdapter.AdapterCallback() {
        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        @Override
        public void onStudentClick(ClassManageStudent student) {
            if (student == null) return;
            openStudentDetail(student);
        }

        @Override
        public void onStudentChat(ClassManageStudent student) {
            if (student == null) return;
            openChatWithStudent(student.getUid());
        }

        @Override
        public void onStudentScore(ClassManageStudent student) {
            if (student == null) return;
            showScoreDialog(student);
        }

        @Override
        public void onSortClick() {
            showSortDialog();
        }

        @Override
        public UserFlower getUserFlower(ClassManageStudent student) {
            return getStudentFlower(student);
        }

        @Override
        public void onGroupClick(ClassManageGroup group) {
            if (group == null) return;
            openGroupDetail(group);
        }

        @Override
        public void onGroupEdit(ClassManageGroup group) {
            if (group == null) return;
            editGroup(group);
        }

        @Override
        public void onGroupDismiss(ClassManageGroup group) {
            if (group == null) return;
            confirmDismissGroup(group);
        }
    };

    /**
     * Asks before removing the student. Only the delete button continues to removeStudent; cancel
     * just closes the dialog.
     */
    private void confirmRemoveStudent(final ClassManageStudent student) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.course_delete_student_message);
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                removeStudent(student);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Asks before dismissing the group. Only the positive button continues to dismissGroup.
     */
    private void confirmDismissGroup(final ClassManageGroup group) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.class_manage_dismiss_group);
        dialog.setPositiveButton(getString(R.string.grouplist_Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dismissGroup(group);
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Opens the group chooser for one student by uid. A RESULT_OK under REQUEST_CHOOSE_GROUP
     * reloads everything.
     */
    private void chooseGroupForStudent(ClassManageStudent student) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putString("userId", student.getUid());
        ClassManageChooseGroupActivity.start(this, bundle, REQUEST_CHOOSE_GROUP);
    }

    /**
     * Posts courseId, classId and the student's personId as UTF-8 multipart parts. The StringBody
     * charset constructor declares UnsupportedEncodingException, hence the catch. On success
     * onRemoveResult reloads everything instead of removing the row locally.
     */
    private void removeStudent(ClassManageStudent student) {
        try {
            getSupportLoaderManager().destroyLoader(LOADER_REMOVE_STUDENT);
            String url = FanyaApiUrls.getRemoveStudentUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("personId", new StringBody(student.getPersonId(), Charset.forName("utf-8")));
            progressBar.setVisibility(View.VISIBLE);
            getSupportLoaderManager().initLoader(LOADER_REMOVE_STUDENT, args,
                    new LoaderResultCallback(entity, student));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the group editor in mode 1 for an existing group. The returned group is matched by id
     * in renameGroupInList.
     */
    private void editGroup(ClassManageGroup group) {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        args.putParcelable("group", group);
        args.putInt("mode", 1);
        ClassManageGroupEditActivity.start(this, args, REQUEST_EDIT_GROUP);
    }

    /**
     * Opens the member list of one group. If that screen returns isChanged true, onActivityResult
     * reloads everything.
     */
    private void openGroupDetail(ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putParcelable("group", group);
        Intent intent = new Intent(this, ClassManageGroupMemberActivity.class);
        intent.putExtras(bundle);
        ActivityStarter.startForResult(this, ClassManageGroupMemberActivity.class, bundle, REQUEST_GROUP_DETAIL);
    }

    /**
     * Opens the student's info screen with their uid. Class chat context is attached only when
     * both course and clazz exist. course.name stays null until class details have loaded.
     */
    private void openChatWithStudent(String tuid) {
        Intent intent = new Intent(this, LoginInfoActivity.class);
        intent.putExtra("uid", tuid);
        ChatCourseInfo clazzData = buildChatCourseInfo(course, clazz);
        if (clazzData != null) {
            intent.putExtra(ChatModes.KEY_MODE, ChatModes.MODE_CLASS);
            intent.putExtra("clazzData", clazzData);
        }
        startActivity(intent);
    }

    /**
     * Returns null when either argument is null, so the caller then starts the screen without
     * class chat mode.
     */
    private ChatCourseInfo buildChatCourseInfo(Course course, Clazz clazz) {
        if (course != null && clazz != null) {
            ChatCourseInfo clazzData = new ChatCourseInfo();
            clazzData.setClassid(clazz.id);
            clazzData.setClazzName(clazz.name);
            clazzData.setCourseid(course.id);
            clazzData.setCoursename(course.name);
            return clazzData;
        } else {
            return null;
        }
    }

    /**
     * Posts courseId, classId and the group id, turned into a string, as multipart parts. Progress
     * is shown before the request and is hidden in handleLoadResult. A successful dismissal
     * reloads everything.
     */
    private void dismissGroup(ClassManageGroup group) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            getSupportLoaderManager().destroyLoader(LOADER_DISMISS_GROUP);
            Bundle args = new Bundle();
            String url = FanyaApiUrls.getDismissGroupUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("clsInnerGroupId", new StringBody(group.getGroupId() + "", Charset.forName("utf-8")));
            args.putString("apiUrl", url);
            getSupportLoaderManager().initLoader(LOADER_DISMISS_GROUP, args,
                    new LoaderResultCallback(entity, group));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full class record, including chat id and course. parseClazzJson reads it in the
     * background and onClazzInfoLoaded replaces clazz and course.
     */
    private void loadClazzInfo(){
        progressBar.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_CLAZZ_INFO);
        String url = FanyaApiUrls.getClazzInfoUrl(clazz.id);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(LOADER_CLAZZ_INFO, args, new LoaderResultCallback());
    }

    /**
     * Fetches groups, student count and permissions for this course and class, passing "t". Every
     * reload path goes through here, and it fetches page one of students when the count is above
     * zero.
     */
    private void loadClassManageInfo() {
        progressBar.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_CLASS_MANAGE_INFO);
        String url = FanyaApiUrls.getClassManageInfoUrl(course.id, clazz.id, "t");
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(LOADER_CLASS_MANAGE_INFO, args, new LoaderResultCallback());
    }

    /**
     * A reload, or a pageIndex below 1, requests page 1 and clears all three cursors; otherwise it
     * requests pageIndex + 1. An empty cursor for the current mode is sent as "0". For example,
     * with pageIndex 2 and numberCursor "p42" in number mode, it asks for page 3 with cursor
     * "p42". Number order uses the student-list URL, and both score orders use the score-list URL
     * with sortMode.
     */
    private void loadStudents(boolean reload) {
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_STUDENTS);
        int page = 1;
        // Progress is shown only for a fresh first page. Loading more pages relies on the footer's
        // own indicator.
        if (reload || pageIndex < 1) {
            progressBar.setVisibility(View.VISIBLE);
            numberCursor = "";
            scoreCursor = "";
            scoreDescCursor = "";
        } else {
            page = pageIndex + 1;
        }
        String url;
        if (sortMode == SORT_BY_NUMBER) {
            if (StringUtils3.isEmpty(numberCursor)) {
                url = FanyaApiUrls.getStudentListUrl(course.id, clazz.id, 0, page, 20, 1, "0");
            } else {
                url = FanyaApiUrls.getStudentListUrl(course.id, clazz.id, 0, page, 20, 1, numberCursor);
            }
        } else if (sortMode == SORT_BY_SCORE) {
            if (StringUtils3.isEmpty(scoreCursor)) {
                url = FanyaApiUrls.getStudentListByScoreUrl(course.id, clazz.id, -1, page, 20, "0", sortMode);
            } else {
                url = FanyaApiUrls.getStudentListByScoreUrl(course.id, clazz.id, -1, page, 20, scoreCursor, sortMode);
            }
        } else {
            if (StringUtils3.isEmpty(scoreDescCursor)) {
                url = FanyaApiUrls.getStudentListByScoreUrl(course.id, clazz.id, -1, page, 20, "0", sortMode);
            } else {
                url = FanyaApiUrls.getStudentListByScoreUrl(course.id, clazz.id, -1, page, 20, scoreDescCursor, sortMode);
            }
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(LOADER_STUDENTS, args, new LoaderResultCallback());
    }

    /**
     * Runs on the loader's background thread and turns the raw response into the Result's status,
     * data and message, chosen by loader id, before onLoadFinished dispatches it. Dismiss,
     * add-score and remove-student responses get only a status and message. Set-integral uses
     * DataParser, and the other ids use the parse methods of this class.
     */
    private DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_CLASS_MANAGE_INFO) {
                ClassDataCache.getInstance().parseClassManageInfo(result);
            } else if (id == LOADER_STUDENTS) {
                parseStudentListJson(result);
            } else if (id == LOADER_DISMISS_GROUP || id == LOADER_ADD_SCORE) {
                ClassDataCache.getInstance().parseResultStatus(result);
            } else if (id == LOADER_REMOVE_STUDENT) {
                ClassDataCache.getInstance().parseResultStatus(result);
            } else if (id == LOADER_SET_INTEGRAL) {
                DataParser.parseResultStatus(context, result);
            } else if (id == LOADER_QR_CODE) {
                parseQrCodeJson(result);
            } else if (id == LOADER_CLAZZ_INFO){
                parseClazzJson(context, result);
            }
        }
    };

    /**
     * When status is 1, replaces both clazz and course with the objects parsed from the
     * class-details response. This is how the chat id and course name become available. Any other
     * status leaves the intent-built values in place.
     */
    private void onClazzInfoLoaded(Result result){
        if (result.getStatus() == 1){
            Clazz clazz = (Clazz)result.getData();
            if (clazz != null){
                this.clazz = clazz;
                course = clazz.course;
            }
        }
    }

    /**
     * Caches the parsed code so later showInviteCode calls open the dialog without a new request.
     * A status other than 1 shows the message that parseQrCodeJson set.
     */
    private void onQrCodeLoaded(Result result) {
        if (result.getStatus() == 1) {
            if (result != null && result.getData() != null) {
                qrCode = (CourseQrCode) result.getData();
                showInviteDialog();
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * A successful dismissal refreshes groups and students from the server through reloadAll. A
     * failure shows the server message.
     */
    private void onDismissResult(Result result, ClassManageGroup group) {
        if (result.getStatus() == 1) {
            reloadAll();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }

    }

    /**
     * After a successful removal the whole screen is refetched, which also brings the header's
     * student count up to date.
     */
    private void onRemoveResult(Result result, ClassManageStudent student) {
        if (result.getStatus() == 1) {
            reloadAll();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * The server has already applied the change. On success the same delta is mirrored into the
     * local row, so no reload is needed.
     */
    private void onIntegralResult(Result result, ClassManageStudent student, String integral) {
        if (result.getStatus() == 1) {
            applyIntegral(student, integral);
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Adds the picked delta to the first row with the same uid and redraws. For example, an
     * integral of 10 with "-3" becomes 7. A value that is not a number throws
     * NumberFormatException, which is caught, and the row is left unchanged.
     */
    private void applyIntegral(ClassManageStudent student, String integral) {
        if (student == null || StringUtils3.isEmpty(integral)) {
            return;
        }
        try {
            for (ClassManageStudent s : students) {
                if (StringUtils3.isEqual(s.getUid(), student.getUid())) {
                    s.setIntegral(Integer.parseInt(integral) + s.getIntegral());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAddScoreResult(Result result, ClassManageStudent student, String score) {
        if (result.getStatus() == 1) {
            applyAddScore(student, score);
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Same local update as applyIntegral, but applied to the addScore field. For example, addScore
     * 4 with score "2" becomes 6.
     */
    private void applyAddScore(ClassManageStudent student, String score) {
        if (student == null || StringUtils3.isEmpty(score)) {
            return;
        }
        try {
            for (ClassManageStudent s : students) {
                if (StringUtils3.isEqual(s.getUid(), student.getUid())) {
                    s.setAddScore(Integer.parseInt(score) + s.getAddScore());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 means parseStudentListJson stored non-null data. The server's page number becomes
     * pageIndex, and its last class-person id becomes the cursor for the current sort mode only.
     * Page 1 or lower replaces the list and puts the title row first when the page has entries.
     * Later pages are appended.
     */
    private void onStudentsLoaded(Result result) {
        if (result.getStatus() == 1) {
            ClassStudentListData data = (ClassStudentListData) result.getData();
            pageIndex = data.getPage();
            if (sortMode == SORT_BY_NUMBER) {
                numberCursor = data.getLastClazzPersonId();
            } else if (sortMode == SORT_BY_SCORE) {
                scoreCursor = data.getLastClazzPersonId();
            } else {
                scoreDescCursor = data.getLastClazzPersonId();
            }
            List<ClassManageStudent> list = data.getList();
            if (pageIndex <= 1) {
                students.clear();
                if (list != null && !list.isEmpty()) {
                    ClassManageStudent title = new ClassManageStudent();
                    title.setType(1);
                    students.add(title);
                }
            }
            if (list != null) {
                students.addAll(list);
            }
            updateEmptyView();

            adapter.notifyDataSetChanged();
            // For example, page 1 of 3 enables the footer's load-more state. Page 3 of 3 disables
            // it and shows no-more. checkLoadMore then runs 100 ms later, after the new rows are
            // laid out, so it measures the final visible range.
            if (pageIndex < data.getPageCount()) {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            } else {
                footer.setLoadEnable(false);
                footer.showNoMore();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        checkLoadMore();
                    }
                }, 100L);
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * On success, stores classInfo, clears groups and either fetches page one of students or
     * clears the student rows when the count is zero. It then reveals the chat button, updates the
     * empty view and header, and redraws. On failure, shows the reload view, which calls reloadAll
     * when tapped, plus a toast.
     */
    private void onClassInfoLoaded(Result result) {
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            groups.clear();
            List<ClassManageGroup> list = classInfo.getGroup();
            if (list != null && !list.isEmpty()) {
                handleGroups(list);
            }
            if (classInfo.getStudentCount() > 0) {
                loadStudents(true);
            } else {
                students.clear();
            }
            showRightButton();
            updateEmptyView();
            if (classInfo.getStudentCount() == 0 && groups.isEmpty()) {
                footer.setLoadEnable(false);
            }

            if (headerView != null) {
                headerView.setClassInfo(classInfo);
            }
            adapter.notifyDataSetChanged();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reloadAll();
                }
            });
            ToastUtil.showToast(this, result.getMessage());
        }
    }


    private void handleGroups(List<ClassManageGroup> list) {

    }

    private void showRightButton() {
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Needs classInfo to be loaded. The message shows only when the count is zero or less and
     * there are no group or student rows. If adding students is allowed (value 1), the text from
     * the tag's position to the end becomes a blue, non-underlined link to the add-student screen.
     * LinkMovementMethod is what lets the ClickableSpan receive taps.
     */
    private void updateEmptyView() {
        if (classInfo.getStudentCount() <= 0 && groups.isEmpty() && students.isEmpty()) {
            if (classInfo.getAddStudentBycouseSet() == 1) {
                String message = getString(R.string.class_manager_empty_message);
                int index = message.indexOf(getString(R.string.class_manager_empty_message_tag));
                SpannableString spannable = new SpannableString(message);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        openAddStudent();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#0099ff"));
                        ds.setUnderlineText(false);
                    }
                }, index, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyView.setText(spannable);
                emptyView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyView.setText(R.string.class_manager_empty_message_no_auth);
            }

            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the "result" field as the status. For 1, parses "data" as ClassStudentListData of
     * ClassManageStudent and puts an empty instance in place of null, so onStudentsLoaded can read
     * the page and list without a null check. Otherwise it stores "msg". Blank or unparsable input
     * leaves the Result as the loader produced it.
     */
    private void parseStudentListJson(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            int status = object.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                String data = object.optString("data");
                ParameterizedType type = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                result.setData((ClassStudentListData) JsonHelper.getInstance().fromJson(data, type));
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<>());
                }
            } else {
                result.setMessage(object.optString("msg"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Routes toolbar taps by view id: back, the class chat, or the invite code when the title is
     * tapped.
     */
    private class ToolbarClickListener implements View.OnClickListener {
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                openClassChat();
            } else if (id == R.id.tvTitle) {
                showInviteCode();
            }
        }
    }

    /**
     * A new instance is made for each request. It carries that request's body, and the student,
     * group or score the handler needs. Only some fields are set, depending on which constructor
     * the caller uses.
     */
    private class LoaderResultCallback implements LoaderManager.LoaderCallbacks {

        private MultipartEntity entity;
        private ClassManageGroup group;
        private ClassManageStudent student;
        private String score;

        public LoaderResultCallback() {
        }

        public LoaderResultCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        public LoaderResultCallback(ClassManageStudent student, String score) {
            this.student = student;
            this.score = score;
        }

        public LoaderResultCallback(MultipartEntity entity, ClassManageGroup group) {
            this.entity = entity;
            this.group = group;
        }

        public LoaderResultCallback(MultipartEntity entity, ClassManageStudent student) {
            this.entity = entity;
            this.student = student;
        }

        public LoaderResultCallback(MultipartEntity entity, ClassManageStudent student, String score) {
            this.entity = entity;
            this.student = student;
            this.score = score;
        }

        @NonNull
        @Override
        public Loader onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader;
            if (id == LOADER_CLASS_MANAGE_INFO || id == LOADER_STUDENTS || id == LOADER_SET_INTEGRAL) {
                loader = new DataLoader(TeacherClassManagerActivity.this, args);
            } else {
                loader = new DataLoader(TeacherClassManagerActivity.this, args, entity);
            }
            loader.setOnCompleteListener(loaderCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object o) {
            // Every DataLoader here delivers a Result, so both casts match what onCreateLoader
            // built.
            handleLoadResult((Loader<Result>) loader, (Result) o);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
        }

        /**
         * Hides progress for every request. It then destroys the finished loader so a later
         * initLoader with the same id sends a new request instead of returning this result again.
         * Finally it dispatches by id, passing this callback's stored student, group or score.
         */
        public void handleLoadResult(@NonNull Loader<Result> loader, Result result) {
            progressBar.setVisibility(View.GONE);
            int id = loader.getId();
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOADER_CLASS_MANAGE_INFO) {
                onClassInfoLoaded(result);
            } else if (id == LOADER_STUDENTS) {
                onStudentsLoaded(result);
            } else if (id == LOADER_DISMISS_GROUP) {
                onDismissResult(result, group);
            } else if (id == LOADER_REMOVE_STUDENT) {
                onRemoveResult(result, student);
            } else if (id == LOADER_ADD_SCORE) {
                onAddScoreResult(result, student, score);
            } else if (id == LOADER_SET_INTEGRAL) {
                onIntegralResult(result, student, score);
            } else if (id == LOADER_QR_CODE) {
                onQrCodeLoaded(result);
            } else if (id == LOADER_CLAZZ_INFO){
                onClazzInfoLoaded(result);
            }
        }
    }

    /**
     * Any ClassRefreshEvent posted elsewhere refetches the whole screen.
     */
    @Subscribe
    public void reloadData(ClassRefreshEvent event) {
        reloadAll();
    }

    /**
     * Expects event.data to be JSON with "uid" and "integral". Unlike applyIntegral, it sets the
     * value outright on the first matching row. For example, {"uid":"u1","integral":"12"} sets
     * that student's integral to 12. Empty data, a finishing activity or a value that is not a
     * number leave the rows unchanged.
     */
    @Subscribe
    public void updateStudentIntegral(IntegralUpdateEvent event) {
        if (StringUtils3.isEmpty(event.data) || isFinishing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(event.data);
            String puid = object.optString("uid");
            object.optString("loginName");
            String pop = object.optString("integral");
            for (ClassManageStudent student : students) {
                if (StringUtils3.isEqual(student.getUid(), puid)) {
                    student.setIntegral(Integer.parseInt(pop));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears groups and sets pageIndex to 0 so the next student request starts from page 1. The
     * refetch of management info then fetches students again when the class has any.
     */
    private void reloadAll() {
        groups.clear();
        pageIndex = 0;
        loadClassManageInfo();
    }

    private void loadNextPage() {
        loadStudents(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in setupRecyclerView so the bus stops delivering events to the
        // closed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Add-student, search, choose-group and batch-edit results reload everything only on
     * RESULT_OK. A new or edited group is patched into groups without a reload. Class settings may
     * return a new classInfo whose name replaces the title. Group detail reloads only when
     * isChanged is true. Group management always refetches management info.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_STUDENT) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_NEW_GROUP) {
            if (resultCode == resultCode && data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    insertGroupInList(group);
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_EDIT_GROUP) {
            if (resultCode == resultCode && data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    renameGroupInList(group);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_CLASS_SETTING) {
            if (resultCode == resultCode && data != null) {
                ClassManageInfo classManageInfo = data.getParcelableExtra("classInfo");
                if (classManageInfo != null) {
                    classInfo = classManageInfo;
                    titleView.setText(classInfo.getClazzName());
                }
            }
        } else if (requestCode == REQUEST_GROUP_DETAIL) {
            if (resultCode == resultCode && data != null) {
                boolean isChanged = data.getBooleanExtra("isChanged", false);
                if (isChanged) {
                    reloadAll();
                }
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_GROUP_MANAGE) {
            loadClassManageInfo();
        }
    }

    /**
     * Matches on group id, renames only the first match and leaves its other fields untouched. A
     * group that is not found is ignored.
     */
    private void renameGroupInList(ClassManageGroup newGroup) {
        for (ClassManageGroup g : groups) {
            if (g.getGroupId() == newGroup.getGroupId()) {
                g.setGroupName(newGroup.getGroupName());
                break;
            }
        }
    }

    /**
     * With existing groups, the new group goes just before the ungrouped entry (group id 0, type
     * 2), found by searching from the end. For example, [title, A, ungrouped] becomes [title, A,
     * New, ungrouped]; with no such entry it is appended. With no groups, a type-1 title row is
     * built first. An ungrouped row is added, holding the class student count, only when student
     * rows exist.
     */
    private void insertGroupInList(ClassManageGroup newGroup) {
        if (!groups.isEmpty()) {
            // insert before the ungrouped entry, if there is one
            int index = -1;
            for (int i = groups.size() - 1; i >= 0; i--) {
                ClassManageGroup group = groups.get(i);
                if (group.getGroupId() == 0 && group.getType() == 2) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                groups.add(index, newGroup);
            } else {
                groups.add(newGroup);
            }
        } else {
            ClassManageGroup title = new ClassManageGroup();
            title.setType(1);
            groups.add(title);
            groups.add(newGroup);
            if (!students.isEmpty()) {
                ClassManageGroup unGrouped = new ClassManageGroup();
                unGrouped.setGroupId(0);
                unGrouped.setType(2);
                unGrouped.setGroupName("未分组");
                unGrouped.setGroupStudentCount(classInfo.getStudentCount());
                groups.add(unGrouped);
            }
        }
    }

    /**
     * Taps within 300 ms of each other are not filtered here; CommonUtils.isFastClick decides
     * which ones to drop. Only student rows respond, and title rows (type 1) are skipped. A role-1
     * student is removed whichever menu item was tapped. For other roles, menu position 0 toggles
     * assistant status and any later position removes the student, matching the item order in
     * menuCreator. Each action closes the menu.
     */
    private OnItemMenuClickListener itemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            Object object = adapter.getItem(adapterPosition);
            if (object instanceof ClassManageStudent) {
                ClassManageStudent student = (ClassManageStudent) object;
                if (student.getType() == 1) {
                    return;
                }
                int position = menuBridge.getPosition();
                if (student.getRole() == 1) {
                    confirmRemoveStudent(student);
                    menuBridge.closeMenu();
                } else {
                    if (position == 0) {//设置或取消助教
                        toggleAssistant(student);
                        menuBridge.closeMenu();
                    } else {
                        confirmRemoveStudent(student);
                        menuBridge.closeMenu();
                    }
                }
            }
        }
    };

    /**
     * Picks the swipe menu from the adapter's item type. Set-assistant or cancel-assistant comes
     * first and delete second, which is the order itemClickListener relies on. The delete-only
     * type gets a single item, and every other type gets no menu.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int type = adapter.getItemViewType(viewType);
            if (type == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal()) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.class_manager_setting_assistant), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            } else if (type == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal()) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.class_manager_cancel_assistant), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            } else if (type == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal()) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * Shared measuring paint. createMenuItem resets its text size before each measurement, so
     * earlier calls leave no state behind.
     */
    private Paint textPaint = new Paint();

    /**
     * Opens batch editing in mode 3 with the class, course and current classInfo. A RESULT_OK
     * reloads everything.
     */
    private void openBatchEdit() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("classInfo", classInfo);
        args.putInt("mode", 3);
        Intent intent = new Intent(this, GroupBatchEditActivity.class);
        intent.putExtras(args);
        ActivityStarter.startForResult(this, GroupBatchEditActivity.class, args, REQUEST_BATCH_EDIT);
    }

    /**
     * Opens the group editor in mode 2 for a new group. The returned group is inserted locally by
     * insertGroupInList.
     */
    private void openNewGroup() {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        args.putInt("mode", 2);
        ClassManageGroupEditActivity.start(this, args, REQUEST_NEW_GROUP);
    }

    /**
     * The settings go inside the intent as one nested bundle under "args": member type 0, no
     * verification, group choice enabled. A RESULT_OK under REQUEST_ADD_STUDENT reloads
     * everything.
     */
    private void openAddStudent() {
        Bundle bundle = new Bundle();
        bundle.putString("classId", clazz.id);
        bundle.putString("courseId", course.id);
        bundle.putString("courseAuthName", course.teacherfactor);
        bundle.putInt("memberType", 0);
        bundle.putBoolean("needVerification", false);
        bundle.putBoolean("chooseGroup", true);
        bundle.putString("title", getString(R.string.pcenter_notes_group_new_member));
        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_ADD_STUDENT);
    }

    /**
     * Returns null before management info loads. The add-student entry appears only when
     * addStudentBycouseSet is 1, and the class-settings entry is added whenever classInfo exists.
     */
    private List<String> buildMenuItems() {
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
     * Opens the search screen with the class, course, classInfo and fixed option, searchMore and
     * from flags. A RESULT_OK reloads everything.
     */
    private void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putInt("option", 2);
        bundle.putInt("searchMore", 1);
        bundle.putInt("from", 1);
        ClassManageSearchActivity.start(this, bundle, REQUEST_SEARCH);
    }

    /**
     * Returns null until refreshFlowers has created the helper. After that it looks up the flower
     * by the student's uid.
     */
    private UserFlower getStudentFlower(ClassManageStudent student) {
        if (flowerHelper == null) {
            return null;
        }
        String uid = student.getUid();
        return flowerHelper.getFlower(uid);
    }

    /**
     * Creates the helper once, with a listener that redraws the list whenever flowers finish
     * loading. It then asks for flowers for every non-empty uid in the current student rows.
     */
    protected void refreshFlowers() {
        if (flowerHelper == null) {
            flowerHelper = new FlowerHelper(this, getSupportLoaderManager());
            flowerHelper.setOnFlowerLoadedListener(new FlowerHelper.OnFlowerLoadedListener() {
                @Override
                public void onLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> uids = new ArrayList<>();
        if (students != null) {
            uids.addAll(collectStudentUids());
        }
        flowerHelper.loadFlowers(uids);
    }

    /**
     * Skips rows with an empty uid, so the list holds only real student ids.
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
     * Reuses the cached code when there is one. Otherwise it fetches it, and onQrCodeLoaded opens
     * the dialog once the code has been parsed.
     */
    private void showInviteCode() {
        if (qrCode != null) {
            showInviteDialog();
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_QR_CODE);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getClassQrCodeUrl(clazz.id));
        getSupportLoaderManager().initLoader(LOADER_QR_CODE, args, new LoaderResultCallback());
    }

    /**
     * Takes the first element of the "data" array as the code and sets status 1. A missing or
     * empty array sets status 0 and a fixed error message that onQrCodeLoaded shows. Blank input
     * or a JSON error leaves the Result unchanged.
     */
    private void parseQrCodeJson(Result result) {
        if (StringUtils3.isBlank(result.getRawData())) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result.getRawData());
            JSONArray data = object.optJSONArray("data");
            if (data != null && data.length() > 0) {
                String json = data.get(0).toString();
                CourseQrCode qrCode = JsonHelper.getInstance().fromJson(json, CourseQrCode.class);
                result.setStatus(1);
                result.setData(qrCode);
            } else {
                result.setStatus(0);
                result.setMessage("获取课程二维码出错");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Clazz from the first element of "data". Its course sits inside that element as
     * "course": {"data": [ ... ]}, and the first entry there gives the id, image url and name.
     * Status 1 and the data are set only when the outer array has an entry; otherwise the Result
     * is left as the loader produced it.
     */
    private void parseClazzJson(Context context, Result result){
        if (StringUtils3.isBlank(result.getRawData())){
            return;
        }
        try {
            JSONObject object = new JSONObject(result.getRawData());
            Clazz clazz = new Clazz();
            Course course = new Course();
            JSONArray array = object.optJSONArray("data");
            if (array != null && array.length() > 0){
                JSONObject data = (JSONObject)array.get(0);
                clazz.id = data.optString("id");
                clazz.chatid = data.optString("chatid");
                clazz.bbsid = data.optString("bbsid");
                clazz.name = data.optString("name");
                JSONObject courseObj = data.optJSONObject("course");
                JSONArray cArray = courseObj.optJSONArray("data");
                if (cArray != null && cArray.length() > 0){
                    JSONObject cData = (JSONObject)cArray.get(0);
                    course.id = cData.optString("id");
                    course.imageurl = cData.optString("imageurl");
                    course.name = cData.optString("name");
                }
                clazz.course = course;
                result.setStatus(1);
                result.setData(clazz);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A dialog that exists but is hidden is reused, and only its class is updated; its invite info
     * is the one given when it was created. In any other case a new dialog is built from the
     * cached qrCode and the current course name, so qrCode must already be set.
     */
    private void showInviteDialog() {
        if (inviteDialog != null && !inviteDialog.isShowing()) {
            inviteDialog.setClazz(clazz);
            inviteDialog.show();
        } else {
            inviteDialog = new InviteClassDialog(this);
            inviteDialog.setInviteInfo(qrCode.getInvitecode(), qrCode.getCls2dbcurl());
            inviteDialog.setClazz(clazz);
            inviteDialog.setCourseName(course.name);
            inviteDialog.setListener(new InviteClassDialog.InviteClassDialogListener() {
                @Override
                public void onRename(String className) {
                    openRenameClass(className);
                }

                @Override
                public void onForward() {
                    refreshCourse();
                }
            });
            inviteDialog.show();
        }
    }

    /**
     * Loads the latest course through ClazzStore before forwarding the invite, so the forwarded
     * message uses current course data together with the cached qrCode. Progress is hidden whether
     * or not a course came back; with null nothing is forwarded.
     */
    private void refreshCourse(){
        progressBar.setVisibility(View.VISIBLE);
        ClazzStore.loadCourse(this, course.id, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleCourse((Course) o);
            }

            public void handleCourse(@Nullable Course data) {
                if (data != null) {
                    course = data;
                    ForwardHelper.forwardCourseInvite(TeacherClassManagerActivity.this, course, qrCode);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the class-creation screen titled as a rename, with the current course and class. The
     * new name reaches this screen through editClassName.
     */
    private void openRenameClass(String className) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("courseInfo", course);
        args.putParcelable("classInfo", clazz);
        args.putString("title", getString(R.string.common_rename));
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_RENAME_CLASS);
    }

    /**
     * Delivered on the main thread because it updates views. It replaces clazz entirely with the
     * event's object, resizes and sets the title, and updates an invite dialog that is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassNameEvent event) {
        clazz = event.getClazz();
        updateTitle();
        if (inviteDialog != null && inviteDialog.isShowing()) {
            inviteDialog.setClazz(clazz);
        }
    }

    /**
     * Does nothing before management info loads. The popup sits under the right button, aligned
     * top-right, and closes before the chosen item is handled.
     */
    private void showMoreMenu() {
        List<String> options = buildMenuItems();
        if (options == null || options.isEmpty()) {
            return;
        }
        final ListPopupMenu menu = new ListPopupMenu();
        menu.init(this, options);
        menu.show(rightButton, Gravity.TOP | Gravity.RIGHT);
        menu.setOnItemClickListener(new ListPopupMenu.ListPopupMenuItemListener() {
            @Override
            public void onItemClick(String text) {
                menu.dismiss();
                onMenuItemSelected(text);
            }
        });
    }

    /**
     * Identifies the action by comparing the tapped label with string resources, so labels must
     * match these resources exactly. A label that matches none of them does nothing.
     */
    private void onMenuItemSelected(String text) {
        if (StringUtils3.isEqual(text, getString(R.string.class_manager_new_group))) {
            openNewGroup();
        } else if (StringUtils3.isEqual(text, getString(R.string.class_manager_add_student))) {
            openAddStudent();
        } else if (StringUtils3.isEqual(text, getString(R.string.common_batch_edit))) {
            openBatchEdit();
        } else if (StringUtils3.isEqual(text, getString(R.string.class_manager_class_setting))) {
            openClassSetting();
        } else if (StringUtils3.isEqual(text, getString(R.string.class_manager_activity_report))) {
            openClassReport();
        }
    }

    /**
     * Passes the signed-in account's puid as the login-name parameter of the activity-report URL,
     * together with the class and course ids.
     */
    private void openClassReport() {
        String loginName = AccountManager.getInstance().getAccount().getPuid();
        String url = FanyaApiUrls.getActivityReportUrl(clazz.id, loginName, course.id);
        FanyaNavigator.getInstance().openUrl(this, "", 2, url);
    }

    /**
     * Puts classId, courseId and className under the extras keys that parseIntentArgs reads. An
     * empty classId or courseId makes the new screen finish immediately.
     */
    public static void start(Context context, String classId, String courseId, String className) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", className);
        Intent intent = new Intent(context, TeacherClassManagerActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
