/*
 * Shows a teacher's management screen for one course: a header with course info and feature
 * shortcuts, a list of team teachers and assistants, and a footer of course switches. The course
 * and optional class arrive as intent extras, and "from" chooses between default mode and create
 * mode. Settings and lists load through two channels: LiveData observers from NetworkClient, and
 * LoaderManager loaders run by DataLoader. For the loaders, LoaderCompleteListener parses the raw
 * reply into a Result keyed by loader id, and DataCallback.onLoadResult hands it to the matching
 * apply method. The shared fields course, authority, items and publishStatus are what later clicks
 * and results read and update.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.LoaderManager;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.ClazzStore;
import com.elnoren.fanya.aphone.FanyaNavigator;
import com.elnoren.fanya.aphone.ui.course.CourseManageFooter;
import com.elnoren.fanya.aphone.ui.course.CourseManageHeader;
import com.elnoren.fanya.aphone.ui.course.CourseManageListener;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseCloneJson;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.converter.ResponseParser;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiConstants;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.popup.AttachMenuPopup;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.CourseSync;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.fanya.view.TeacherCourseHeader;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.branch.GroupBranchIntents;
import com.elnoren.mobile.login.ui.UserCardLauncher;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.resource.ResourceManager2;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.menu.OnMenuItemClickListener;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the current Course and Clazz and returns the possibly updated course to its caller on back
 * or swipe-close, so screens it opens can change it.
 */
public class TeacherCourseMangeActivity extends BaseActivity {

    /**
     * Launch modes read from the "from" extra: FROM_CREATE skips the transfer-mode and sync loads
     * and shows class and team management in the footer instead of sync.
     */
    public final static int FROM_DEFAULT = 0;
    public final static int FROM_CREATE = 1;

    /**
     * Loader ids run from 0x8990 (35216) to 0x8990 + 9 (35225), one per kind of request, so
     * LoaderCompleteListener and DataCallback can pick a parser and handler by id alone.
     */
    private final static int REQUEST_TEACHER_LIST = 0x8990;
    private final static int REQUEST_DELETE_COURSE = REQUEST_TEACHER_LIST + 1;
    private final static int REQUEST_REMOVE_TEACHER = REQUEST_TEACHER_LIST + 2;
    private final static int REQUEST_SET_HIDDEN = REQUEST_TEACHER_LIST + 3;
    private final static int REQUEST_TRAN_MODE = REQUEST_TEACHER_LIST + 4;
    private final static int REQUEST_PUBLISH_STATUS = REQUEST_TEACHER_LIST + 5;
    private final static int REQUEST_COURSE_SYNC = REQUEST_TEACHER_LIST + 6;
    private final static int REQUEST_COURSE_SYNC_DATA = REQUEST_TEACHER_LIST + 7;
    private final static int REQUEST_COVER_HIDDEN = REQUEST_TEACHER_LIST + 8;
    private final static int REQUEST_COURSE_SETTING = REQUEST_TEACHER_LIST + 9;

    /**
     * REQUEST_BULLET_FORMAT (36865) is another loader id; the 0x8890 group (34960 to 34963) are
     * activity request codes checked in onActivityResult, and the two ranges do not overlap.
     */
    private static final int REQUEST_BULLET_FORMAT = 0x9001;
    private static final int REQUEST_CREATE_COURSE = 0x8890;
    private static final int REQUEST_EDIT_INTRO = REQUEST_CREATE_COURSE + 1;
    private static final int REQUEST_ADD_MEMBER = REQUEST_CREATE_COURSE + 2;
    private static final int REQUEST_CLAZZ_LIST = REQUEST_CREATE_COURSE + 3;

    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private CourseManageAdapter adapter;

    private Course course;
    private Clazz clazz;

    private CourseManageHeader header;
    private TeacherCourseHeader teacherHeader;
    private CourseManageFooter footer;
    /**
     * Backing list for the adapter; it is filled from the teacher-list result and is what
     * itemClickListener reads by position.
     */
    private List<CourseManageItem> items = new ArrayList<>();

    private View loadingView;
    private CourseCloneJson cloneJson;
    /**
     * Last known publish state; -1 matches no requested value (1 or 2), so the first
     * loadPublishState call always reaches the server.
     */
    private int publishStatus = -1;

    /**
     * Stays null until loadAuthority succeeds; null is treated as full permission by the click
     * gates and swipe menu.
     */
    private CourseAuthority authority;
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before any load call, because each load shows loadingView and the
        // results write to header, footer and adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_course_mange);
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("clazz");
        from = getIntent().getIntExtra("from", FROM_DEFAULT);
        initViews();
        // Transfer mode and course sync data are loaded only outside create mode; settings,
        // teachers and authority load in both modes.
        if (from != FROM_CREATE) {
            loadTranMode();
            loadCourseAuthorityData();
        }
        loadCourseSettings();
        loadTeachers();
        loadAuthority();
    }

    /**
     * Fetches the user's authority entries for this course and, on success, stores the first one
     * and rebuilds the header items; loading shows the spinner and an error only hides it.
     */
    private void loadAuthority() {
        String url = FanyaApiUrls.getCourseAuthorityUrl(course.id, AccountManager.getInstance().getAccount().getPuid());

        NetworkClient.getInstance()
                .withParser(new ResponseParser<List<CourseAuthority>>() {
                    @Override
                    public List<CourseAuthority> parse(ResponseBody responseBody) throws IOException {
                        // Parsing happens inside the ResponseParser, so the observer receives a
                        // ready list rather than raw text.
                        return parseAuthorities(responseBody);
                    }

                    List<CourseAuthority> parseAuthorities(ResponseBody responseBody) throws IOException {
                        return parseAuthorityList(responseBody.string());
                    }
                })
                .baseUrl(ApiConstants.BASE_URL)
                .create(TeachingPlanApi.class)
                .fetchAuthoritiesByUrl(url)
                .observe(this, new Observer<Resource2<List<CourseAuthority>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<List<CourseAuthority>> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccessful()) {
                            loadingView.setVisibility(View.GONE);
                            applyAuthority(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * An empty list, which parseAuthorityList also returns for an empty body or bad JSON, gives a
     * CourseAuthority with every flag set to 1, so the user sees every feature.
     */
    private void applyAuthority(List<CourseAuthority> authorities) {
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
        // Rebuilds the shortcut row now that authority is known; setupHeaderItems also passes the
        // authority on to the adapter.
        setupHeaderItems();
    }

    /**
     * Expects a JSON object whose "data" array maps to CourseAuthority; a missing array or
     * JSONException leaves the empty list.
     */
    private List<CourseAuthority> parseAuthorityList(String json) {
        List<CourseAuthority> items = new ArrayList<>();
        if (StringUtils3.isEmpty(json)) {
            return items;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.optJSONArray("data");
            if (array != null) {
                items = JsonHelper.getGson().fromJson(array.toString(), new TypeToken<List<CourseAuthority>>() {
                }.getType());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds the top header from the course; the Listener is attached later in initViews.
     */
    private void setupHeader() {
        header = new CourseManageHeader(this);
        header.setCourse(course);
        header.bindViews();
        header.refreshInfo();
        // authority is still null when this runs from initViews, since loadAuthority has not
        // answered yet.
        if (authority != null) {
            if (authority.getExamine() == 1) {
                header.showExam();
            } else {
                header.showExam();
            }
            header.hideExam();
            if (authority.getStatistics() == 1) {
                header.showStatistics();
            } else {
                header.showStatistics();
            }
            if (authority.getNotice() == 1) {
                header.showNotice();
            } else {
                header.showNotice();
            }
            header.refreshHeader();
            header.applyAuthority(authority);
        } else {
            header.showExam();
            header.hideExam();
            header.showStatistics();
            header.refreshHeader();
            header.applyAuthority(authority);
        }
    }

    /**
     * The course header goes in first, then the shortcut header, then the list rows and footer;
     * SwipeRecyclerView shows added header views above the adapter's rows.
     */
    private void initViews() {
        toolbar = findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.course_manage));
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        // setupHeader must come before setupTeacherHeader, which calls header.setCreateMode() in
        // create mode.
        setupHeader();
        setupTeacherHeader();
        setupFooter();
        recyclerView = findViewById(R.id.rv_course_manage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        recyclerView.addHeaderView(header);
        recyclerView.addHeaderView(teacherHeader);
        recyclerView.addFooterView(footer);
        header.setOnClickListener(manageHeaderListener);
        adapter = new CourseManageAdapter(items, this);
        adapter.setListener(adapterListener);
        adapter.setCourse(course);
        // authority is normally null here; setupHeaderItems updates the adapter once loadAuthority
        // delivers.
        adapter.setAuthority(authority);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Prepares the shortcut header; in create mode it also fills the shortcut items at once
     * instead of waiting for the authority load.
     */
    private void setupTeacherHeader() {
        teacherHeader = new TeacherCourseHeader(TeacherCourseMangeActivity.this);
        teacherHeader.resetItems();
        teacherHeader.showHeaderBar();
        teacherHeader.hideHeaderBar();
        teacherHeader.refreshItems();
        teacherHeader.setOnItemOperationListener(headerItemListener);
        if (from == FROM_CREATE) {
            header.setCreateMode();
            teacherHeader.showCreateMode();
            teacherHeader.resetItems();
            // Runs while adapter is still null and authority null, so it takes the role-based
            // branch and never touches the adapter.
            setupHeaderItems();
        } else {
            teacherHeader.showDefaultMode();
        }
    }

    /**
     * Builds the shortcut list from authority or, without it, from course.role; the order added is
     * the order shown, and onHeaderItemClick later matches on these same titles.
     */
    private void setupHeaderItems() {
        List<HeaderItem> units = new ArrayList<>();

        HeaderItem ppt = new HeaderItem(getResources().getString(R.string.course_ppt), R.drawable.course_teacher_ppt);
        HeaderItem chapter = new HeaderItem(getResources().getString(R.string.course_chapter), R.drawable.course_chapter_teacher);
        HeaderItem data = new HeaderItem(getResources().getString(R.string.course_teacher_resource), R.drawable.course_resources_teacher);
        HeaderItem notice = new HeaderItem(getResources().getString(R.string.course_teacher_notice), R.drawable.course_teacher_notice);
        HeaderItem homework = new HeaderItem(getResources().getString(R.string.course_homework), R.drawable.course_homework_teacher);
        HeaderItem examine = new HeaderItem(getResources().getString(R.string.course_exam), R.drawable.course_exam_teacher);
        HeaderItem discuss = new HeaderItem(getResources().getString(R.string.course_discuss), R.drawable.course_discuss_teacher);
        HeaderItem stats = new HeaderItem(getResources().getString(R.string.course_teacher_statistic), R.drawable.course_statistic_teacher);

        // Without authority, role 1 gets all eight shortcuts and any other role gets three: PPT,
        // chapter and statistics.
        if (authority == null) {
            if (course.role == 1) {
                units.add(ppt);
                units.add(chapter);
                units.add(data);
                units.add(notice);
                units.add(homework);
                units.add(examine);
                units.add(discuss);
                units.add(stats);
            } else {
                units.add(ppt);
                units.add(chapter);
                units.add(stats);
            }
            teacherHeader.refreshItems();
        } else {
            // PPT and chapter are always present; each other entry needs its flag to equal 1, e.g.
            // information=1, homework=1 and the rest 0 gives PPT, chapter, resources, homework.
            units.add(ppt);
            units.add(chapter);
            if (authority.getInformation() == 1) {
                units.add(data);
            }
            if (authority.getNotice() == 1) {
                units.add(notice);
            }
            if (authority.getHomework() == 1) {
                units.add(homework);
            }
            if (authority.getExamine() == 1) {
                units.add(examine);
            }
            if (authority.getDiscuss() == 1) {
                units.add(discuss);
            }
            if (authority.getStatistics() == 1) {
                units.add(stats);
            }
            teacherHeader.refreshItems();
            // Guarded because create mode calls this from setupTeacherHeader before the adapter
            // exists.
            if (adapter != null) {
                adapter.setAuthority(authority);
            }
        }
        teacherHeader.setUp(units);
    }

    /**
     * Dispatches a shortcut tap by comparing its title with the same string resources used to
     * build it; a blank title does nothing.
     */
    private void onHeaderItemClick(HeaderItem item) {
        String title = item.getTitle();
        if (StringUtils3.isBlank(title)) {
            return;
        }
        if (StringUtils3.isEqual(getResources().getString(R.string.course_ppt), title)) {
            openPpt();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_chapter), title)) {
            openKnowledge();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_resource), title)) {
            openTeacherData();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_notice), title)) {
            openNotice();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_homework), title)) {
            openHomework();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_exam), title)) {
            openExam();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_discuss), title)) {
            // Passes the selected class id, or null when no class was given, and -1 as the total
            // count.
            openDiscuss(course.bbsid, clazz == null ? null : clazz.id, -1);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_statistic), title)) {
            openStatistics();
        }
    }

    /**
     * Opens the statistics web page for the course and the first class in clazzList, or an empty
     * class id when the course has no classes.
     */
    private void openStatistics() {
        String name = getResources().getString(R.string.course_statistics);
        String clazzId = (course.clazzList != null && !course.clazzList.isEmpty()) ? course.clazzList.get(0).id : "";
        String src = String.format(FanyaApiUrls.statisticsUrl(), course.id, clazzId);
        FanyaNavigator.getInstance().openWithCourse(this, name, 2, src, course);
    }

    private void openExam() {
        String src = String.format(FanyaApiUrls.examUrl(), course.id);
        // The title passed to the navigator is a literal string; the second argument selects the
        // page style used by FanyaNavigator.
        FanyaNavigator.getInstance().openUrl(this, "已发放", 1, src);
    }

    private void openPpt() {
        Intent intent = new Intent(this, ClassPPTActivity.class);
        intent.putExtra("course", course);
        startActivity(intent);
    }

    /**
     * Also stores the course in the static CurrentCourse.course before starting the chapter
     * screen, so code reading that field sees this course.
     */
    private void openKnowledge() {
        CurrentCourse.course = course;
        Intent intent = new Intent(this, TeacherCourseKnowledgeActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("authority", authority);
        intent.putExtra("role", course.role);
        startActivity(intent);
    }

    private void openTeacherData() {
        Intent intent = new Intent(this, TeacherCourseDataActivity.class);
        intent.putExtra("courseId", course.id);
        intent.putExtra("mappingCourse", course.mappingcourseid);
        intent.putExtra("courseName", course.name);
        startActivity(intent);
    }

    /**
     * An empty bbsid stops with a toast; with classes the group screen opens directly using the
     * chosen class's bbsid, or an empty one when clazz is null; without classes the server is
     * asked first.
     */
    private void openDiscuss(String bbsid, String clazzId, int totalCount) {
        if (StringUtils3.isEmpty(bbsid)) {
            ToastUtil.showToast(this, "课程bbsid不能为空");
            return;
        }
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            String bbsId = clazz == null ? "" : clazz.bbsid;
            startActivity(GroupBranchIntents.createIntent(this, null, bbsId,
                    null, course, 1, totalCount, course.clazzList));
        } else {
            checkBbsStatus(totalCount);
        }
    }

    /**
     * Asks the server whether the discussion board is ready and opens the group screen only when
     * the parsed status is 1; loading and error states do nothing.
     */
    private void checkBbsStatus(final int totalCount) {
        String url = FanyaApiUrls.bbsStatusUrl(course.id);
        NetworkClient.getInstance().withParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody responseBody) throws IOException {
                return parseBody(responseBody);
            }

            Result parseBody(ResponseBody responseBody) throws IOException {
                String str = responseBody.string();
                Result result = new Result();
                result.setRawData(str);
                // DataParser.parseResultStatus fills the Result's status from the raw text before
                // the observer sees it.
                DataParser.parseResultStatus(TeacherCourseMangeActivity.this, result);
                return result;
            }
        }).baseUrl(ApiConstants.BASE_URL).create(TeachingPlanApi.class)
                .fetchResultByUrl(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {

                } else if (resource.isSuccessful()) {
                    if (resource.data != null && resource.data.getStatus() == 1) {
                        startActivity(GroupBranchIntents.createIntent(TeacherCourseMangeActivity.this, null, course.bbsid,
                                null, course, 1, totalCount, course.clazzList));
                    }
                } else if (resource.isError()) {

                }
            }
        });
    }


    /**
     * Opens the homework web page built from the course id, with an empty title.
     */
    private void openHomework() {
        String src = String.format(FanyaApiUrls.homeworkUrl(), course.id);
        FanyaNavigator.getInstance().openUrl(this, "", 2, src);
    }

    /**
     * Notices need at least one class; with none a toast asks the user to create a class first.
     */
    private void openNotice() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            openNoticeList();
        } else {
            ToastUtil.showToast(this, "请先新建班级");
        }
    }

    /**
     * Checks whether the course already has notices: none opens a class picker to write the first
     * one, otherwise the notice list fragment opens.
     */
    private void openNoticeList() {
        String kw = "";
        // Mirror courses (isMirror == 1) use the "fyjxcourseId" prefix, others "courseId"; e.g.
        // course 123 gives "courseId123".
        String courseId = course.isMirror == 1 ? "fyjxcourseId" + course.id : "courseId" + course.id;
        int pageIndex = 1;
        String url = ApiUrls.noticeListUrl(this, "1", 10, kw, courseId, pageIndex, 10);
        NetworkClient.getInstance()
                .baseUrl("https://notice.edu-platform.example/").create(TeachingPlanApi.class).fetchRawByUrl(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // An empty body ends the call without feedback; onFailure is likewise
                        // silent.
                        if (response.body() == null) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // getInt and getJSONObject throw JSONException when a key is missing,
                            // which lands in the catch so nothing opens.
                            int flag = object.getInt("result");
                            JSONObject data = object.getJSONObject("data");
                            int allCount = data.getInt("allCount");
                            // A result flag other than 1 opens nothing and shows no message.
                            if (flag == 1) {
                                if (allCount == 0) {
                                    FanyaNavigator.getInstance()
                                            .openClazzPicker(TeacherCourseMangeActivity.this,
                                                    course.clazzList, course.id, course.name, course.isMirror);
                                } else {
                                    Bundle args = new Bundle();
                                    args.putString("kw", "");
                                    args.putString("courseId", course.id);
                                    args.putString("courseName", course.name);
                                    args.putSerializable("clazzList", course.clazzList);
                                    args.putSerializable("isMirror", course.isMirror);
                                    FragmentLauncher.launch(TeacherCourseMangeActivity.this, NoticeListFragment.class, args);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
    }

    /**
     * Reloads the course with its classes and settings from the server; it runs when the class
     * list screen returns so the footer reflects class changes.
     */
    private void loadCourse() {
        String url = String.format("https://mooc1-api.edu-platform.example/gas/course?id=%s&userid=%s&fields=id,role,bulletformat,mappingcourseid,createrid,isfiled,name,objectid,bbsid,classscore,imageurl,teacherfactor,coursesetting,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(1)&view=json",
                course.id, AccountManager.getInstance().getAccount().getPuid());
        NetworkClient.getInstance()
                .withParser(new ResponseParser<Course>() {
                    @Override
                    public Course parse(ResponseBody responseBody) throws IOException {
                        return parseCourseBody(responseBody);
                    }

                    Course parseCourseBody(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return parseCourse(result);
                    }
                })
                .baseUrl(ApiConstants.BASE_URL).create(TeachingPlanApi.class).fetchCourseByUrl(url)
                .observe(this, new Observer<Resource2<Course>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Course> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccessful()) {
                            // A null course from parseCourse leaves the current course in place,
                            // see updateCourse.
                            updateCourse(resource.data);
                        } else if (resource.isError()) {

                        }
                    }
                });
    }

    /**
     * Replaces the shared course and pushes it to the footer; the header and adapter keep their
     * previous course object.
     */
    private void updateCourse(Course course) {
        if (course != null) {
            this.course = course;
            footer.setCourse(course);
        }
    }

    /**
     * Returns null for an empty body, a missing or empty "data" array, or a JSON error before the
     * first element is read; otherwise a Course built from the first element.
     */
    private Course parseCourse(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        Course course = null;
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject firstObject = (JSONObject) array.get(0);
                course = new Course();
                // optString and optInt fill "" and 0 for absent keys, so a sparse reply still
                // yields a Course.
                course.id = firstObject.optString("id");
                course.role = firstObject.optInt("role");
                course.bbsid = firstObject.optString("bbsid");
                course.name = firstObject.optString("name");
                course.description = firstObject.optString("description");
                course.imageurl = firstObject.optString("imageurl");
                course.infocontent = firstObject.optString("infocontent");
                course.teacherfactor = firstObject.optString("teacherfactor");
                JSONObject clazzObject = firstObject.optJSONObject("clazz");
                JSONObject settingObject = firstObject.optJSONObject("coursesetting");
                if (settingObject != null) {
                    course.coursesetting = JsonHelper.getGson().fromJson(settingObject.toString(), CourseSetting.class);
                }
                // The class list comes from the "data" string inside the "clazz" object; a null
                // parse becomes an empty list, so clazzList is non-null whenever "clazz" was
                // present.
                if (clazzObject != null) {
                    List<Clazz> clazzs = JsonHelper.getGson().fromJson(clazzObject.optString("data"), new TypeToken<List<Clazz>>() {
                    }.getType());
                    if (clazzs == null) {
                        clazzs = new ArrayList<>();
                    }
                    course.clazzList = new ArrayList<>();
                    course.clazzList.addAll(clazzs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Configures the footer switches; authority is still null here, and create mode swaps the sync
     * switch for class and team management.
     */
    private void setupFooter() {
        footer = new CourseManageFooter(this);
        footer.setOnClickListener(footerListener);
        footer.setCourseAuthority(authority);
        footer.setUser(AccountManager.getInstance().getAccount());
        footer.setCourse(course);
        footer.hideTaskPublish();
        if (from == FROM_CREATE) {
            footer.showClazzManage();
            footer.showTeamManage();
            footer.hideSync();
            footer.bindLogoSwitch();
        } else {
            footer.showSync();
            footer.hideClazzManage();
            footer.hideTeamManage();
            footer.bindLogoSwitch();
        }
    }

    /**
     * Starts the weight screen with the course that ClazzStore.buildWeightCourse returns, not the
     * shared course itself.
     */
    private void openWeight() {
        Course course = ClazzStore.buildWeightCourse(this.course);
        Intent intent = new Intent(this, CourseWeightActivity.class);
        intent.putExtra("course", course);
        startActivity(intent);
    }

    /**
     * Each loader method first destroys any loader with its id, because initLoader reuses an
     * existing loader and would ignore the new arguments and callback.
     */
    private void loadBulletSetting(boolean numbers) {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(REQUEST_BULLET_FORMAT);
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaApiUrls.bulletUrl(course.id, numbers ? 1 : 0));
        // The DataCallback keeps 1 for numbered and 0 for dotted so the result handler knows what
        // was asked.
        getLoaderManager().initLoader(REQUEST_BULLET_FORMAT, args, new DataCallback(numbers ? 1 : 0));
    }

    /**
     * visible=true sends status 0 and false sends 1; applyCoverHidden writes that same status into
     * the first course setting on success.
     */
    private void loadCoverHidden(boolean visible) {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(REQUEST_COVER_HIDDEN);
        Bundle args = new Bundle();
        int status = visible ? 0 : 1;
        args.putString("apiUrl", FanyaApiUrls.coverHiddenUrl(course.id, status));
        getLoaderManager().initLoader(REQUEST_COVER_HIDDEN, args, new DataCallback(status));
    }

    /**
     * Uses the bullet URL with -1, which this screen treats as a read: the reply's integer "data"
     * sets the footer's task-sync switch via applyPublishCount.
     */
    private void loadCourseSettings() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(REQUEST_COURSE_SETTING);
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaApiUrls.bulletUrl(course.id, -1));
        getLoaderManager().initLoader(REQUEST_COURSE_SETTING, args, new DataCallback());
    }

    /**
     * Loads the current sync state into the footer; the REQUEST_COURSE_SYNC_DATA id shares
     * parseSyncData with REQUEST_COURSE_SYNC.
     */
    private void loadCourseAuthorityData() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(REQUEST_COURSE_SYNC_DATA);
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaApiUrls.courseAuthorityUrl(course.id, AccountManager.getInstance().getAccount().getPuid()));
        getLoaderManager().initLoader(REQUEST_COURSE_SYNC_DATA, args, new DataCallback());
    }

    /**
     * Sends 1 to turn sync on and 0 to turn it off; the same value is written into the returned
     * CourseSync before the footer is updated.
     */
    private void loadCourseSync(boolean fromCourse) {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(REQUEST_COURSE_SYNC);
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaApiUrls.courseSyncUrl(course.id,
                AccountManager.getInstance().getAccount().getPuid(), fromCourse ? 1 : 0));
        getLoaderManager().initLoader(REQUEST_COURSE_SYNC, args, new DataCallback(fromCourse ? 1 : 0));
    }

    /**
     * Opens notices from the header's notify button; without classes it shows the same toast as
     * openNotice.
     */
    private void openStatsDialog() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            requestNotifyList();
        } else {
            ToastUtil.showToast(this, "请先新建班级");
        }
    }

    /**
     * Unlike openNoticeList this always uses the "courseId" prefix and sends the user's puid, and
     * delivers through a LiveData observer.
     */
    private void requestNotifyList() {
        String kw = "";
        String courseId = "courseId" + course.id;
        int pageIndex = 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        NetworkClient.getInstance().baseUrl("https://notice.edu-platform.example/").create(TeachingPlanApi.class)
                .getMyNotices("1", 10, kw, courseId, pageIndex, 10, puid).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                if (resource.isLoading()) {
                    // Each state, loading included, hides the spinner; an error shows the error's
                    // message.
                    loadingView.setVisibility(View.GONE);
                } else if (resource.isSuccessful()) {
                    loadingView.setVisibility(View.GONE);
                    handleNotifyResponse(resource.data);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtil.showToast(TeacherCourseMangeActivity.this, resource.error.getMessage());
                }
            }
        });
    }

    /**
     * A blank response does nothing; result 1 with allCount 0 opens the class picker, other counts
     * open NoticeListFragment, and any other result shows errorMsg or a default message.
     */
    private void handleNotifyResponse(String response) {
        try {
            if (!StringUtils3.isBlank(response)) {
                JSONObject object = new JSONObject(response);
                int flag = object.getInt("result");
                if (flag == 1) {
                    JSONObject data = object.getJSONObject("data");
                    int allCount = data.getInt("allCount");
                    if (allCount == 0) {
                        FanyaNavigator.getInstance()
                                .openClazzPicker(this, course.clazzList, course.id, course.name, course.isMirror);
                    } else {
                        Intent intent = new Intent(this, NoticeListFragment.class);
                        Bundle args = new Bundle();
                        args.putString("kw", "");
                        args.putString("courseId", course.id);
                        args.putString("courseName", course.name);
                        args.putSerializable("clazzList", course.clazzList);
                        args.putSerializable("isMirror", course.isMirror);
                        intent.putExtras(args);
                        FragmentLauncher.launch(this, NoticeListFragment.class, args);
                    }
                } else {
                    String msg = object.optString("errorMsg");
                    if (!StringUtils3.isBlank(msg)) {
                        ToastUtil.showToast(this, msg);
                    } else {
                        ToastUtil.showToast(this, "打开通知列表失败了");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the same statistics page as openStatistics, using the first class or an empty class
     * id.
     */
    private void openPublishDialog() {
        String name = getResources().getString(R.string.course_statistics);
        String clazzId = (course.clazzList != null && !course.clazzList.isEmpty()) ? course.clazzList.get(0).id : "";
        String src = String.format(FanyaApiUrls.statisticsUrl(), course.id, clazzId);
        FanyaNavigator.getInstance().openWithCourse(this, name, 2, src, course);
    }

    /**
     * Opens the exam web page for the course, as openExam does.
     */
    private void openCourseData() {
        String src = String.format(FanyaApiUrls.examUrl(), course.id);
        FanyaNavigator.getInstance().openUrl(this, "已发放", 1, src);
    }

    /**
     * Opens the course data screen with only id and name, unlike openTeacherData, which also
     * passes the mapping course id.
     */
    private void openEditIntro() {
        Intent intent = new Intent(this, TeacherCourseDataActivity.class);
        intent.putExtra("courseId", course.id);
        intent.putExtra("courseName", course.name);
        startActivity(intent);
    }

    /**
     * Asks before removing a team member; role 1 gets the teacher message, any other role the
     * assistant message.
     */
    private void confirmDeleteTeacher(CourseManageItem item) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        String tip;
        if (item.getCourseTeacher().getRole() == 1) {
            tip = getResources().getString(R.string.delete_course_teacehr);
        } else {
            tip = getResources().getString(R.string.delete_course_assistant);
        }
        dialog.setMessage(tip);
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeTeacher(item);
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts courseId and the inverse of the argument as a multipart body, e.g. isHiddenVal=true
     * posts "false"; the UTF-8 StringBody constructor declares UnsupportedEncodingException, hence
     * the catch.
     */
    private void toggleHidden(boolean isHiddenVal) {
        try {
            getLoaderManager().destroyLoader(REQUEST_SET_HIDDEN);
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.toggleHiddenUrl());
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            entity.addPart("isHiddenVal", new StringBody(!isHiddenVal + "", Charset.forName("UTF-8")));
            // The DataCallback keeps the original flag, and the REQUEST_SET_HIDDEN handler passes
            // it to applyBulletFormat.
            getLoaderManager().initLoader(REQUEST_SET_HIDDEN, args, new DataCallback(entity, isHiddenVal));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror courses open a web settings page keyed by the teacher's person id; others open the
     * native authority screen with the course and teacher.
     */
    private void openTeacherSetting(CourseManageItem item) {
        CourseTeacher teacher = item.getCourseTeacher();
        if (course.isMirror == 1) {
            String url = FanyaApiUrls.buildTeacherSettingUrl(course.id, teacher.getPersonId());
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
            intent.putExtra("teacher", teacher);
            startActivity(intent);
        }
    }

    /**
     * Removes by teacher.getId(); on success applyReload reloads the whole teacher list.
     */
    private void removeTeacher(CourseManageItem item) {
        CourseTeacher teacher = item.getCourseTeacher();
        getLoaderManager().destroyLoader(REQUEST_REMOVE_TEACHER);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.removeTeacherUrl(course.id, teacher.getId()));
        getLoaderManager().initLoader(REQUEST_REMOVE_TEACHER, args, new DataCallback());
    }

    /**
     * Width is the title measured at 16sp plus 24dp, e.g. a 64px title on a 3x screen gives 64 +
     * 72 = 136px; height fills the row.
     */
    private SwipeMenuItem createSwipeMenuButton(String title, int color) {
        // textPaint is a field declared lower down; instance fields are set at construction, so it
        // exists before any menu is built.
        textPaint.setTextSize(DisplayUtils.spToPx(this, 16.0F));
        int textWidth = (int) textPaint.measureText(title) + DisplayUtils.dp2px(this, 24.0F);
        return new SwipeMenuItem(this).setBackgroundColor(color).setText(title)
                .setTextColor(Color.WHITE).setTextSize(16).setWidth(textWidth)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Shows the publish task menu from a string array; selections go to publishMenuListener, which
     * compares titles.
     */
    private void openCreateCourse() {
        AttachMenuPopup popup = new AttachMenuPopup();
        List<String> items = new ArrayList<>();
        items.addAll(Arrays.asList(getResources().getStringArray(R.array.course_publish_task_menu)));
        popup.init(this, items, false);
        popup.setAttachMenuListener(publishMenuListener);
        popup.show(getWindow().getDecorView());
    }


    /**
     * Clone menu options share publishMenuListener with the publish menu.
     */
    private void showCloneMenu() {
        AttachMenuPopup popup = new AttachMenuPopup();
        List<String> items = new ArrayList<>();
        items.addAll(Arrays.asList(getResources().getStringArray(R.array.course_clone_menu)));
        popup.init(this, items, false);
        popup.setAttachMenuListener(publishMenuListener);
        popup.show(getWindow().getDecorView());
    }

    /**
     * Requests a publish state, 1 for students or 2 for QR code; asking for the current state does
     * nothing.
     */
    private void loadPublishState(int open) {
        if (open == publishStatus) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(REQUEST_PUBLISH_STATUS);
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaApiUrls.publishStateUrl(course.id, open));
        getLoaderManager().initLoader(REQUEST_PUBLISH_STATUS, args, new DataCallback(open));
    }

    /**
     * Confirms before deleteCourse; cancel only dismisses.
     */
    private void confirmDeleteCourse() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(getResources().getString(R.string.course_delete_confirm));
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteCourse();
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Create mode passes mode 30978 with the current class, otherwise mode 30722; the edited
     * course and class return through REQUEST_CREATE_COURSE.
     */
    private void openCloneCourse() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        if (from == FROM_CREATE) {
            intent.putExtra("mode", 30978);
            intent.putExtra("clazz", clazz);
        } else {
            intent.putExtra("mode", 30722);
        }
        intent.putExtra("course", course);
        startActivityForResult(intent, REQUEST_CREATE_COURSE);
    }

    /**
     * Opens introduction editing with the course and authority; an OK result replaces the course
     * in onActivityResult.
     */
    private void openForwardCourse() {
        Intent intent = new Intent(this, EditCourseIntroduceActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("courseAuthority", authority);
        startActivityForResult(intent, REQUEST_EDIT_INTRO);
    }

    private void openUserProfile(CourseManageItem item) {
        String uid = item.getCourseTeacher().getUserId();
        UserCardLauncher.openUserCard(TeacherCourseMangeActivity.this, uid);
    }

    /**
     * Row type 17922 sends memberType 1 and 17923 sends 2; other types send no memberType, and an
     * OK result reloads the teachers.
     */
    private void addMember(CourseManageItem item) {
        Bundle args = new Bundle();
        args.putString("courseId", course.id);
        args.putString("classId", "");
        if (item.getType() == 17922) {
            args.putInt("memberType", 1);
        } else if (item.getType() == 17923) {
            args.putInt("memberType", 2);
        }
        args.putBoolean("needVerification", false);
        String title = getResources().getString(R.string.pcenter_notes_group_new_member);
        args.putString("title", title);
        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * Builds an action row: the title is carried in a CourseTeacher's person name because rows are
     * CourseManageItem objects that hold a teacher.
     */
    private CourseManageItem createCloneItem() {
        CourseTeacher teacher = new CourseTeacher();
        teacher.setPersonName(getResources().getString(R.string.course_clone));
        CourseManageItem item = new CourseManageItem();
        item.setType(17927);
        item.setCourseTeacher(teacher);
        return item;
    }

    private CourseManageItem createChapterNumberItem() {
        CourseTeacher teacher = new CourseTeacher();
        teacher.setPersonName(getResources().getString(R.string.course_chapter_number));
        CourseManageItem item = new CourseManageItem();
        item.setType(17926);
        item.setCourseTeacher(teacher);
        return item;
    }

    private CourseManageItem createDeleteItem() {
        CourseTeacher teacher = new CourseTeacher();
        teacher.setPersonName(getResources().getString(R.string.course_delete));
        CourseManageItem item = new CourseManageItem();
        item.setType(17924);
        item.setCourseTeacher(teacher);
        return item;
    }

    /**
     * Passes empty and zero values for the delete URL's other parameters; the reply is parsed by
     * DataParser.parseResultStatus via parseStatusResult.
     */
    private void deleteCourse() {
        getLoaderManager().destroyLoader(REQUEST_DELETE_COURSE);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.deleteCourseUrl(course.id, "", 0L, 0, ""));
        getLoaderManager().initLoader(REQUEST_DELETE_COURSE, args, new DataCallback());
    }

    /**
     * Starts course creation in mode 30723 with cloneJson, which applyCloneInfo sets only when the
     * teacher-list reply allowed cloning.
     */
    private void openCloneCourse2() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        Bundle args = new Bundle();
        args.putInt("mode", 30723);
        args.putParcelable("course", course);
        args.putParcelable("cloneData", cloneJson);
        intent.putExtras(args);
        startActivity(intent);
    }

    private void forwardCourse() {
        ForwardHelper.forwardCourse(this, course, cloneJson, 0);
    }

    /**
     * Maps a popup title to its action by comparing with string resources; titles matching none
     * are ignored.
     */
    private AttachMenuPopup.AttachMenuListener publishMenuListener = new AttachMenuPopup.AttachMenuListener() {
        @Override
        public void onItemSelected(String title) {
            if (StringUtils3.isEqual(title, TeacherCourseMangeActivity.this.getString(R.string.course_clone_self))) {
                openCloneCourse2();
            } else if (StringUtils3.isEqual(title, TeacherCourseMangeActivity.this.getString(R.string.course_clone_other))) {
                forwardCourse();
            } else if (StringUtils3.isEqual(title, TeacherCourseMangeActivity.this.getString(R.string.course_task_publish_to_student))) {
                loadPublishState(1);
            } else if (StringUtils3.isEqual(title, TeacherCourseMangeActivity.this.getString(R.string.course_task_publish_qr_code))) {
                loadPublishState(2);
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    private OnMenuItemClickListener cloneMenuListener = new OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(String title) {
            if (StringUtils3.isEqual(title, TeacherCourseMangeActivity.this.getString(R.string.course_clone_self))) {
                openCloneCourse2();
            } else if (StringUtils3.isEqual(title, TeacherCourseMangeActivity.this.getString(R.string.course_clone_other))) {
                forwardCourse();
            } else if (StringUtils3.isEqual(title, TeacherCourseMangeActivity.this.getString(R.string.course_task_publish_to_student))) {
                loadPublishState(1);
            } else if (StringUtils3.isEqual(title, TeacherCourseMangeActivity.this.getString(R.string.course_task_publish_qr_code))) {
                loadPublishState(2);
            }
        }
    };

    /**
     * Only rows whose adapter view type is ITEM_TYPE_COURSE_TEACHER get the settings and delete
     * buttons, and only when authority is null or courseset is 1.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            if (adapter.getItemViewType(position) == CourseManageAdapter.ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()) {
                if (authority == null || authority.getCourseset() == 1) {
                    rightMenu.addMenuItem(createSwipeMenuButton(getString(R.string.common_setting), getResources().getColor(R.color.common_stick)));
                    rightMenu.addMenuItem(createSwipeMenuButton(getString(R.string.delete_resource), getResources().getColor(R.color.common_delete)));
                }
            }
        }
    };

    /**
     * The bridge position is the button index on the right menu: 0 is settings as added first, any
     * other is delete.
     */
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // isFastClick drops taps that come too quickly after the previous one.
            if (CommonUtils.isFastClick()) return;
            int direction = menuBridge.getPosition();
            CourseManageItem item = adapter.getItem(position);
            if (direction == 0) {//个人设置
                openTeacherSetting(item);
                menuBridge.closeMenu();
            } else {//删除老师
                confirmDeleteTeacher(item);
                menuBridge.closeMenu();
            }
        }
    };

    private Paint textPaint = new Paint();

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            if (CommonUtils.isFastClick()) return;
            // Reads items by the click position; the action depends on the row's type.
            CourseManageItem item = items.get(position);
            if (item.getType() == 17920) {
                // courseset 0 blocks the action with a no-permission toast; null authority is
                // allowed.
                if (authority != null && authority.getCourseset() == 0) {
                    ToastUtil.showToast(TeacherCourseMangeActivity.this, getString(R.string.no_permission));
                } else {
                    openCloneCourse();
                }
            } else if (item.getType() == 17921) {
                openForwardCourse();
            } else if (item.getType() == 17925) {
                openUserProfile(item);
            } else if (item.getType() == 17924) {//删除课程
                // Roles other than 1 get no response to the delete tap.
                if (course.role == 1) {
                    confirmDeleteCourse();
                }
            } else if (item.getType() == 17927) {//克隆课程
                showCloneMenu();
            }
        }
    };

    /**
     * Only item taps are handled; the other header callbacks are empty.
     */
    TeacherCourseHeader.Listener headerItemListener = new TeacherCourseHeader.Listener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {


        }

        @Override
        public void onItemClick(HeaderItem item) {
            onHeaderItemClick(item);

        }

        @Override
        public void onAddClick() {

        }

        @Override
        public void onEditClick() {

        }

        @Override
        public void onDeleteClick() {

        }
    };

    /**
     * The state switch in the adapter drives toggleHidden, and the add button on a group header
     * drives addMember.
     */
    private CourseManageAdapter.ItemActionListener adapterListener = new CourseManageAdapter.ItemActionListener() {
        @Override
        public void onStateChanged(boolean checked) {
            toggleHidden(checked);
        }

        @Override
        public void onAddMember(CourseManageItem item) {
            addMember(item);
        }
    };

    /**
     * Each footer control maps to one loader or screen; delete is limited to role 1, and weights
     * need at least one class.
     */
    private CourseManageListener footerListener = new CourseManageListener() {
        @Override
        public void onTaskPublishClick() {
            openCreateCourse();
        }

        @Override
        public void onCloneClick() {
            showCloneMenu();
        }

        @Override
        public void onDeleteClick() {
            if (course.role == 1) {
                confirmDeleteCourse();
            }
        }

        @Override
        public void onLogoSwitchChanged(CompoundButton buttonView, boolean isChecked) {
            loadCoverHidden(isChecked);
        }

        @Override
        public void onSyncSwitchChanged(CompoundButton buttonView, boolean isChecked) {
            loadCourseSync(isChecked);
        }

        @Override
        public void onTaskSyncChanged(CompoundButton buttonView, boolean isChecked) {
            loadBulletSetting(isChecked);
        }

        @Override
        public void onCourseWeightClick() {
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                openWeight();
            }
        }

        @Override
        public void onTeamManageClick() {
            CourseTeacherListActivity.start(TeacherCourseMangeActivity.this, course);
        }

        @Override
        public void onClazzManageClick() {
            // Uses REQUEST_CLAZZ_LIST so the return triggers loadCourse, whatever the result code.
            CourseClazzListActivity.start(TeacherCourseMangeActivity.this, course.id, REQUEST_CLAZZ_LIST);
        }
    };


    /**
     * Header buttons map as written: onStatsClick opens the statistics page and onNotifyClick
     * opens notices.
     */
    private CourseManageHeader.Listener manageHeaderListener = new CourseManageHeader.Listener() {
        @Override
        public void onCourseDataClick() {
            openEditIntro();
        }

        @Override
        public void onPublishClick() {
            openCourseData();
        }

        @Override
        public void onCreateClick() {
            // Same permission gate as the 17920 row in itemClickListener.
            if (authority != null && authority.getCourseset() == 0) {
                ToastUtil.showToast(TeacherCourseMangeActivity.this, getString(R.string.no_permission));
            } else {
                openCloneCourse();
            }

        }

        @Override
        public void onStatsClick() {
            openPublishDialog();
        }

        @Override
        public void onIntroClick() {
            openForwardCourse();
        }

        @Override
        public void onNotifyClick() {
            openStatsDialog();
        }
    };


    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            // Only the left action is handled; it goes through onBackPressed so the course is
            // returned.
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The result is RESULT_CANCELED but still carries the current course, so the caller can
        // pick up edits made here; setResult must come before super finishes the activity.
        Intent intent = new Intent();
        intent.putExtra("course", course);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void onSwipeToCloseBefore() {
        Intent intent = new Intent();
        intent.putExtra("course", course);
        setResult(RESULT_CANCELED, intent);
        super.onSwipeToCloseBefore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Create and intro results replace the shared course and refresh the header; add-member
        // reloads teachers only on OK; the class list always reloads the course.
        if (requestCode == REQUEST_CREATE_COURSE) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned extras replace course and clazz as they come, with no null check on
                // the extras themselves.
                Course course = data.getParcelableExtra("course");
                Clazz clazz = data.getParcelableExtra("clazz");
                this.course = course;
                this.clazz = clazz;
                refreshAfterResult();
            }
        } else if (requestCode == REQUEST_EDIT_INTRO) {
            if (resultCode == RESULT_OK && data != null) {
                Course course = data.getParcelableExtra("course");
                this.course = course;
                refreshAfterResult();
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == RESULT_OK) {
                loadTeachers();
            }
        } else if (requestCode == REQUEST_CLAZZ_LIST) {
            loadCourse();
        }
    }

    /**
     * Create mode copies the edited class name into the matching clazzList entry by id, which
     * needs course.clazzList and clazz to be non-null; default mode rebinds and refreshes the
     * whole header.
     */
    private void refreshAfterResult() {
        if(from == FROM_CREATE) {
            header.setCourse(course);
            header.refreshInfo();
            for (Clazz c : course.clazzList) {
                if (StringUtils3.isEqual(c.id, clazz.id)) {
                    c.name = clazz.name;
                    break;
                }
            }
        } else {
            header.setCourse(course);
            header.refreshInfo();
            header.bindViews();
            header.refreshHeader();
        }
    }

    /**
     * Marks the first row of type 17921 as non-empty and rebinds the adapter with the current
     * course.
     */
    private void refreshItemsList() {
        for (CourseManageItem item : items) {
            if (item.getType() == 17921) {
                item.setEmpty(false);
                break;
            }
        }
        adapter.setCourse(course);
        adapter.notifyDataSetChanged();
    }


    /**
     * Its result goes through parseTranMode, and applyPublishStatus uses the returned mode as
     * publishStatus.
     */
    private void loadTranMode() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(REQUEST_TRAN_MODE);
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaApiUrls.tranModeUrl(course.id));
        getLoaderManager().initLoader(REQUEST_TRAN_MODE, args, new DataCallback());
    }

    /**
     * Reloads the teacher and assistant rows; called at start, after add-member and after a
     * successful removal.
     */
    private void loadTeachers() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(REQUEST_TEACHER_LIST);
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaApiUrls.teachersUrl(course.id));
        getLoaderManager().initLoader(REQUEST_TEACHER_LIST, args, new DataCallback());
    }

    /**
     * Shows the server message, or a default success or failure text when it is blank; the open
     * argument is not read.
     */
    private void showSettingResult(Result result, int open) {
        if (result.getStatus() == 1) {
            String message = result.getMessage();
            if (StringUtils3.isBlank(message)) {
                message = "设置成功";
            }
            ToastUtil.showToast(this, message);
        } else {
            String message = result.getMessage();
            if (StringUtils3.isBlank(message)) {
                message = "设置失败";
            }
            ToastUtil.showToast(this, message);
        }
    }

    /**
     * On success the integer data from parseResultData becomes the footer's task-sync state.
     */
    private void applyPublishCount(Result result) {
        if (result.getStatus() == 1) {
            int count = (int) result.getData();
            footer.setTaskSyncChecked(count);
        }
    }

    /**
     * On success the new cover status is kept in the first course setting so later reads of
     * course.coursesetting agree with the server.
     */
    private void applyCoverHidden(Result result, int status) {
        if (result.getStatus() == 1) {

            ToastUtil.showToast(this, result.getMessage());
            if (course.coursesetting != null && course.coursesetting.getData() != null &&
                    !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting data = course.coursesetting.getData().get(0);
                if (data != null) {
                    data.setHiddencoursecover(status);
                }
            }
        } else {
            String message = result.getMessage();
            if (StringUtils3.isBlank(message)) {
                message = "设置失败";
            }
            ToastUtil.showToast(this, message);
        }
    }

    /**
     * Applies the sync state read at start; a failed or empty reply changes nothing.
     */
    private void applySync(Result result) {
        if (result.getStatus() == 1) {
            CourseSync courseSync = (CourseSync) result.getData();
            if (courseSync != null) {
                footer.applySyncState(courseSync);
            }
        }
    }

    /**
     * Overwrites the returned status with the requested one before updating the footer; the server
     * message is toasted either way.
     */
    private void applySyncStatus(Result result, int open) {
        if (result.getStatus() == 1) {
            CourseSync courseSync = (CourseSync) result.getData();
            if (courseSync != null) {
                courseSync.setStatus(open);
                footer.applySyncState(courseSync);
            }
            ToastUtil.showToast(this, result.getMessage());
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Success records the new state, so loadPublishState skips repeating it, and updates the
     * footer label.
     */
    private void applyPublishState(Result result, int open) {
        if (result.getStatus() == 1) {
            this.publishStatus = open;
            footer.setTvPublish(open);
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Runs for REQUEST_TRAN_MODE; parseTranMode sets data only on success with a "data" object, so
     * otherwise nothing changes.
     */
    private void applyPublishStatus(Result result) {
        if (result.getData() != null) {
            publishStatus = (int) result.getData();
            applyPublishState(result, publishStatus);
        }
    }

    /**
     * Status 0 shows the message; any other status sets bulletformat to "Number" or "Dot" and
     * rebinds the adapter.
     */
    private void applyBulletFormat(Result result, boolean numbers) {
        if (result.getStatus() == 0) {
            ToastUtil.showToast(this, result.getMessage());
        } else {
            if (numbers) {
                course.bulletformat = "Number";
            } else {
                course.bulletformat = "Dot";
            }
            adapter.setCourse(course);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Success reloads the teacher list before showing the server message.
     */
    private void applyReload(Result result) {
        if (result.getStatus() == 1) {
            loadTeachers();
            ToastUtil.showToast(this, result.getMessage());
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * On success clears ResourceManager2's cache, returns RESULT_OK with deleteCourse=true and
     * closes the screen.
     */
    private void applyDeleteCourse(Result result) {
        if (result.getStatus() == 1) {
            ResourceManager2.getInstance().clearCache(this);
            ToastUtil.showToast(this,
                    getResources().getString(R.string.show_delete_course_in_end));
            Intent intent = new Intent();
            intent.putExtra("deleteCourse", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.showToast(this, "删除课程出错了");
        }
    }

    /**
     * Create mode keeps its own rows and skips replacing items, but still refreshes the adapter
     * and footer and reads clone info.
     */
    private void applyTeachers(Result result) {
        if (result.getStatus() == 1) {
            List<CourseManageItem> list = (List<CourseManageItem>) result.getData();
            if (from != FROM_CREATE) {
                items.clear();
                items.addAll(list);
            }
            adapter.notifyDataSetChanged();
            footer.showDelete();
            applyCloneInfo(result);
        }
    }

    /**
     * Reads "clonecourse" and "cloneJson" from the same raw reply; any exception is caught and
     * leaves the clone button unchanged.
     */
    private void applyCloneInfo(Result result) {
        try {
            JSONObject object = new JSONObject(result.getRawData());
            int canClone = object.optInt("clonecourse");
            if (canClone == 1) {
                cloneJson = JsonHelper.getGson().fromJson(object.optString("cloneJson"), CourseCloneJson.class);
                footer.showClone();
            } else {
                footer.hideClone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "result"; on 1 the integer "data" (0 if absent) becomes the Result's data, otherwise
     * "errorMsg" becomes its message.
     */
    private void parseResultData(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isBlank(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                int active = object.optInt("data");
                result.setData(active);
            } else {
                String errorMsg = object.optString("errorMsg");
                result.setMessage(errorMsg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a boolean "status" to 1 or 0 and always copies "msg" as the message.
     */
    private void parseStatusMsg(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isBlank(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            boolean status = object.optBoolean("status");
            String msg = object.optString("msg");
            result.setStatus(status ? 1 : 0);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On result 1 the "data" object is converted to a CourseSync through Gson; otherwise
     * "errorMsg" becomes the message.
     */
    private void parseSyncData(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isBlank(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                JSONObject data = object.optJSONObject("data");
                CourseSync courseSync = JsonHelper.getGson().fromJson(data.toString(), CourseSync.class);
                result.setData(courseSync);
            } else {
                String errorMsg = object.optString("errorMsg");
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success takes its message from "msg" and failure from "errorMsg"; the mode is stored only
     * when a "data" object exists, and 0 is used when "activityTranMode" is absent.
     */
    private void parseTranMode(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("result");
            String errorMsg = object.optString("msg");
            JSONObject data = object.optJSONObject("data");
            int mode = data != null ? data.optInt("activityTranMode") : 0;
            if (status == 1) {
                result.setStatus(1);
                result.setMessage(errorMsg);
                if (data != null) {
                    result.setData(mode);
                }
            } else {
                errorMsg = object.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the boolean "succ"; on failure the message is "msg" or a default text when that is
     * empty.
     */
    private void parseSortResult(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            boolean succ = object.optBoolean("succ");

            if (succ) {
                result.setStatus(1);
            } else {
                String msg = object.optString("msg");
                result.setStatus(0);
                result.setMessage(StringUtils3.isEmpty(msg) ? "设置章节序号状态失败" : msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the boolean "status": true copies "msg", false copies "errorMsg" and sets status 0.
     */
    private void parseStatusFlag(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            boolean status = object.optBoolean("status");

            if (status) {
                result.setStatus(1);
                String msg = object.optString("msg");
                result.setMessage(msg);
            } else {
                String errorMsg = object.optString("errorMsg");
                result.setMessage(errorMsg);
                result.setStatus(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseStatusResult(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        DataParser.parseResultStatus(this, result);
    }

    /**
     * Builds rows in order: a 17922 group header, one 17925 row per team teacher, a 17923 group
     * header, one 17925 row per assistant, e.g. two teachers and no assistants gives four rows
     * with the assistant header empty.
     */
    private void parseTeacherList(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("result");
            if (status == 1) {
                result.setStatus(1);
                List<CourseManageItem> list = new ArrayList<>();
                JSONObject data = object.optJSONObject("data");

                JSONArray teacherArray = data.optJSONArray("teamTeacherList");
                CourseManageItem headerTeacher = new CourseManageItem();
                headerTeacher.setType(17922);
                // A group header is empty when its array has no entries, so the adapter can show
                // its empty state.
                if (teacherArray.length() > 0) {
                    headerTeacher.setEmpty(false);
                } else {
                    headerTeacher.setEmpty(true);
                }
                list.add(headerTeacher);
                for (int i = 0; i < teacherArray.length(); i++) {
                    CourseTeacher teacher = JsonHelper.getGson().fromJson(teacherArray.get(i).toString(), CourseTeacher.class);
                    CourseManageItem item = new CourseManageItem();
                    item.setType(17925);
                    item.setCourseTeacher(teacher);
                    list.add(item);
                }

                JSONArray AssistantArray = data.optJSONArray("teamAssistantList");
                CourseManageItem headerAssistant = new CourseManageItem();
                headerAssistant.setType(17923);
                if (AssistantArray.length() > 0) {
                    headerAssistant.setEmpty(false);
                } else {
                    headerAssistant.setEmpty(true);
                }
                list.add(headerAssistant);
                for (int i = 0; i < AssistantArray.length(); i++) {
                    CourseTeacher teacher = JsonHelper.getGson().fromJson(AssistantArray.get(i).toString(), CourseTeacher.class);
                    CourseManageItem item = new CourseManageItem();
                    item.setType(17925);
                    item.setCourseTeacher(teacher);
                    list.add(item);
                }
                result.setData(list);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills a Result's status, message and data from its raw text, picking the parser by loader
     * id; every id these loaders use has a case.
     */
    private class LoaderCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(int id, Result result) {
            switch (id) {
                case REQUEST_BULLET_FORMAT:
                case REQUEST_PUBLISH_STATUS:
                    DataParser.parseResultStatus(TeacherCourseMangeActivity.this, result);
                    break;
                case REQUEST_REMOVE_TEACHER:
                    parseStatusFlag(result);
                    break;
                case REQUEST_TEACHER_LIST:
                    parseTeacherList(result);
                    break;
                case REQUEST_DELETE_COURSE:
                    parseStatusResult(result);
                    break;
                case REQUEST_SET_HIDDEN:
                    parseSortResult(result);
                    break;
                case REQUEST_COVER_HIDDEN:
                    parseStatusMsg(result);
                    break;
                case REQUEST_COURSE_SETTING:
                    parseResultData(result);
                    break;
                case REQUEST_COURSE_SYNC_DATA:
                case REQUEST_COURSE_SYNC:
                    parseSyncData(result);
                    break;
                case REQUEST_TRAN_MODE:
                    parseTranMode(result);
                    break;
            }
        }

    }

    /**
     * One instance is made per request, so its fields carry that request's extra values to the
     * result handler.
     */
    private class DataCallback implements LoaderManager.LoaderCallbacks<Result> {

        /**
         * Multipart body passed to DataLoader; null for the GET-style requests built with the
         * other constructors.
         */
        private MultipartEntity entity;
        /**
         * Requested value (e.g. 1 or 0 for a switch, 1 or 2 for publish) that handlers compare
         * against or write back; 0 when not given.
         */
        private int mode;
        private boolean flag;

        public DataCallback(MultipartEntity entity, boolean flag) {
            this.flag = flag;
            this.entity = entity;
        }

        public DataCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        public DataCallback() {

        }

        public DataCallback(int mode) {
            this.mode = mode;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Each loader gets the URL bundle and optional body, plus a LoaderCompleteListener
            // that parses the raw reply.
            DataLoader loader = new DataLoader(TeacherCourseMangeActivity.this, args, entity);
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            onLoadResult(loader, result);
        }

        public void onLoadResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            // Destroying the finished loader stops LoaderManager from delivering this result again
            // and lets the next request with this id start fresh.
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case REQUEST_COURSE_SYNC:
                    applySyncStatus(result, mode);
                    break;
                case REQUEST_COURSE_SYNC_DATA:
                    applySync(result);
                    break;
                case REQUEST_TEACHER_LIST:
                    applyTeachers(result);
                    break;
                case REQUEST_SET_HIDDEN:
                    applyBulletFormat(result, flag);
                    break;
                case REQUEST_REMOVE_TEACHER:
                    applyReload(result);
                    break;
                case REQUEST_BULLET_FORMAT:
                    showSettingResult(result, mode);
                    break;
                case REQUEST_COVER_HIDDEN:
                    applyCoverHidden(result, mode);
                    break;
                case REQUEST_DELETE_COURSE:
                    applyDeleteCourse(result);
                    break;
                case REQUEST_TRAN_MODE:
                    applyPublishStatus(result);
                    break;
                case REQUEST_PUBLISH_STATUS:
                    applyPublishState(result, mode);
                    break;
                case REQUEST_COURSE_SETTING:
                    applyPublishCount(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
