/*
 * Shows one class of a course: it starts from a class and a course passed as extras, fetches the
 * course again from the server, then shows the task list fragment and a bottom bar with screen
 * control, chat and an add-task button. The chosen class and course ids go into the
 * ClassTaskDispatcher singleton, which also holds the screen-control status that the button and
 * the task list both read. Each publishing flow follows the same path: a picker activity or popup
 * returns through onActivityResult, the selection becomes Resource records or cloud-file JSON, a
 * network call posts it, and the task list is marked for refresh. EventBus subscriptions,
 * registered in onCreate and dropped in onDestroy, refresh the list, switch to a newly created
 * class and apply a renamed class.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.util.DisplayUtil;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.ClazzStore;
import com.elnoren.fanya.aphone.FanyaNavigator;
import com.elnoren.fanya.aphone.view.InviteClassDialog;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackChecker;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.converter.ResponseParser;
import com.elnoren.library.util.SafeRunner;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiConstants;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatFooterFragment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.common.popup.AttachMenuPopup;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskDispatcher;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskLoader;
import com.elnoren.mobile.fanya.ResourceConverter;
import com.elnoren.mobile.fanya.SelectClazzPopupWindow;
import com.elnoren.mobile.fanya.TaskPickerPopup;
import com.elnoren.mobile.fanya.event.ClazzCreatedEvent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.view.ClazzItem;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupBranchIntents;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.picker.NoteSelectorLauncher;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.elnoren.mobile.util.UriPathResolver;
import com.elnoren.mobile.util.VideoLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.library.util.HashUtil;
import com.elnoren.util.StoragePaths;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the toolbar title and the bottom-bar buttons, so each view is told apart by
 * identity or by id inside it. Callers open the screen through the static starters below, which
 * all use the same "clazz", "course" and "from" extras that onCreate reads.
 */
public class ClassTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode values arrive in the "from" extra, are stored in fromType, and are only branched on in
     * updateBottomByMode; MODE_DEFAULT is also the fallback when the extra is absent.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_TEACHER = 1;
    public static final int MODE_ASSISTANT = 2;
    /**
     * Request codes for startActivityForResult; onActivityResult picks its branch by exact match,
     * so each code must stay distinct from the others and from the two literal video codes handled
     * there.
     */
    private static final int REQUEST_CLOUD_PPT = 0x8018;
    private static final int REQUEST_CLOUD_PC_FILE = 0x8019;
    private static final int REQUEST_RENAME_CLASS = 0x8020;//重命名班级
    private static final int REQUEST_LOCAL_RESOURCE = 0x8021;
    private static final int REQUEST_CLOUD_DISK = 0x8022;
    private static final int REQUEST_NOTE = 0x8023;    //从笔记中发表
    private static final int REQUEST_NOTE_BOOK = 0x8024;
    private static final int REQUEST_CAMERA = 0x8025;
    private static final int REQUEST_UPLOAD = 0x8026;
    private static final int REQUEST_ALBUM = 0x8027;
    private static final int REQUEST_LINKER = 0x8028;
    private static final int REQUEST_LOCAL_PC = 0x8029;   //从webapp选中的本地电脑文件
    private static final int REQUEST_SELECT_CLASS = 0x8030;   //切换班级
    public static int requestCodeBase = 0x9999;
    /**
     * Static, so it is shared by every instance of this activity; the album result sets it to the
     * number of picked images and a camera result resets it to zero, and openCamera allows nine
     * minus this many shots.
     */
    private static int pickedImageCount = 0;
    private static final int REQUEST_EDIT_COURSE = 0x8031;     //课程修改
    /**
     * Holds this activity so that switchTab and startLive can reach resources and context through
     * one field.
     */
    private Context self;
    private Clazz clazz;
    private Course course;
    /**
     * Copied from the "from" extra in onCreate and compared with the MODE_ constants.
     */
    private int fromType = 0;
    private CToolbar toolbar;
    private View loadingView;
    private RelativeLayout headLayout;
    private RadioButton pptTab;
    private RadioButton taskTab;
    private TextView controlText;//PPT开始或结束按钮
    private ImageView addButton;
    private TextView chatButton;
    private ImageView tabIndicator;
    private LinearLayout bottomLayout;
    /**
     * Starts at -1 and is overwritten from the dispatcher by refreshControlButton; a value of 1
     * gives the button its close label and makes a tap ask for confirmation before toggling.
     */
    private int controlStatus = -1;
    /**
     * The distance the tab indicator moves per tab position; it stays 0 until computeHalfWidth
     * runs.
     */
    private int halfScreenWidth;
    private boolean ready;
    private ClassPPTFragment2 pptFragment;
    /**
     * Rebuilt on each successful course load; while it is added, swipe-back is disabled and Back
     * only removes it, and most task launchers remove it before opening their screen.
     */
    private AttachFragment taskMenuFragment;
    private MissionDetailFragment missionDetailFragment;
    private ViewFlipper missionFlipper;
    /**
     * 0 stands for the PPT tab and 1 for the task tab, the same indices switchTab and the flipper
     * use; it starts at 1 because showMissionDetail opens the task tab.
     */
    private int tabPosition = 1;
    private InviteClassDialog inviteDialog;
    private CourseQrCode qrCode;
    /**
     * Checked by openCamera to lock the camera modes while a recording is running.
     */
    private boolean recording;
    /**
     * Supplies the notes and notebooks already chosen, so the note picker opens with them
     * selected.
     */
    private NoteAttachmentManager noteSelector;
    /**
     * Cleared and refilled on each album result; it is also the list handed to openImageUpload.
     */
    private ArrayList<ImageItem> pickedImages = new ArrayList<>();
    /**
     * Swipe-back is blocked while the task menu is attached, so the gesture cannot close the whole
     * screen while the menu is open; onBackPressed gives the same priority to the menu.
     */
    private SwipeBackChecker swipeBackChecker = new SwipeBackChecker() {
        @Override
        public boolean isSwipeBackDisabled() {
            if (taskMenuFragment != null && taskMenuFragment.isAdded()) {
                return true;
            }
            return false;
        }
    };

    /**
     * Passes the full class and course objects; onCreate needs both to be non-null, or it shows a
     * toast and finishes at once.
     */
    public static void startWithClazz(Context context, Clazz clazz, Course course, int type) {
        Intent intent = new Intent(context, ClassTaskActivity.class);
        intent.putExtra("clazz", clazz);
        intent.putExtra("from", type);
        intent.putExtra("course", course);
        context.startActivity(intent);
    }

    /**
     * Builds a class and a course that carry only their ids, so names, chat ids and the class list
     * stay empty until loadCourseDetail brings the server copies that applyCourse swaps in.
     */
    public static void startWithIds(Context context, String classId, String courseId, int type) {
        Intent intent = new Intent(context, ClassTaskActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = classId;
        intent.putExtra("clazz", clazz);
        intent.putExtra("from", type);
        Course course = new Course();
        course.id = courseId;
        intent.putExtra("course", course);
        context.startActivity(intent);
    }

    /**
     * Same extras as startWithIds, plus FLAG_ACTIVITY_CLEAR_TOP, so when this activity already
     * runs in the task the activities above it are closed.
     */
    public static void startWithIdsNewTask(Context context, String classId, String courseId, int type) {
        Intent intent = new Intent(context, ClassTaskActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = classId;
        intent.putExtra("clazz", clazz);
        intent.putExtra("from", type);
        Course course = new Course();
        course.id = courseId;
        intent.putExtra("course", course);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Swipe-back checker and EventBus are set up before the extras are checked; finishing on
        // bad extras still reaches onDestroy, which unregisters from EventBus.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_task);

        SwipeBackHelper.get(this).setSwipeBackChecker(swipeBackChecker);

        EventBus.getDefault().register(this);

        this.self = this;
        this.ready = true;
        // Must exist before openNoteSelector runs, since that reads the current selection from it.
        this.noteSelector = new NoteAttachmentManager(this);

        Intent intent = getIntent();
        this.clazz = intent.getParcelableExtra("clazz");
        this.course = intent.getParcelableExtra("course");
        // Missing "from" falls back to MODE_DEFAULT.
        fromType = intent.getIntExtra("from", MODE_DEFAULT);

        if (clazz != null && course != null) {
            // Views must be bound before loadCourseDetail, because its observer changes
            // loadingView as soon as the request reports loading.
            initViews();
            // The first screen-control read in onResume takes the ids from the dispatcher.
            ClassTaskDispatcher.getInstance().setCurrentClazz(this, clazz.id, course.id);
            // The screen shows the launch objects until this fetch succeeds; on error the spinner
            // is hidden and the launch objects stay.
            loadCourseDetail();
        } else {
            ToastUtil.showToast(this, "参数错误");
            finish();
        }
    }

    /**
     * Runs after each successful course load, first pointing the task list at the current class,
     * then building a fresh task menu and telling the dispatcher and the recent list which class
     * is open.
     */
    private void showTaskMenuFragment() {
        showMissionDetail();

        taskMenuFragment = new AttachFragment();
        Bundle bundle = getIntent().getExtras();
        // The intent may carry no extras, in which case the menu fragment gets null arguments and
        // neither key is set.
        if (bundle != null) {
            // Type 0 and the refreshed course replace the launch values under the same keys, so
            // the menu sees the server copy of the course.
            bundle.putInt("type", 0);
            bundle.putParcelable("course", course);
        }
        taskMenuFragment.setArguments(bundle);
        taskMenuFragment.setListener(new MissionChoiceListener());

        //选中的班级默认作为ClassTaskDispatcher的当前班级
        ClassTaskDispatcher.getInstance().setCurrentClazz(this, clazz.id, course.id);

        // Recorded after the class has been settled by applyCourse, so the recent entry holds the
        // server names and ids.
        recordRecentClass();
    }

    /**
     * Fetches the course and its classes for the current user through a custom parser; loading
     * shows the spinner, success hides it and applies the course, and an error only hides it,
     * leaving the current objects in place.
     */
    private void loadCourseDetail() {
        // The fields list decides which course properties the server returns; the class list comes
        // back nested under the clazz object, which parseCourse then reads from its data entry.
        String url = String.format("https://mooc1-api.example/gas/course?id=%s&userid=%s&fields=id,role,bulletformat,mappingcourseid,infocontent,createrid,isfiled,name,objectid,bbsid,classscore,imageurl,teacherfactor,coursesetting.fields(id,courseid,hiddencoursecover),clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(1)&view=json",
                course.id, AccountManager.getInstance().getAccount().getPuid());
        NetworkClient.getInstance().withParser(new ResponseParser<Course>() {
            @Override
            public Course parse(ResponseBody response) throws IOException {
                // The body is read as a string and handed to parseCourse, so a blank or unparsable
                // body yields a null course that applyCourse ignores.
                return parseCourse(response.string());
            }
        }).baseUrl(ApiConstants.COURSE_BASE_URL).create(TeachingPlanApi.class).fetchCourseByUrl(url)
                .observe(this, new Observer<Resource2<Course>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Course> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccessful()) {
                            loadingView.setVisibility(View.GONE);
                            applyCourse(result.data);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Applies a fetched course: null means the parse failed and changes nothing, while a course
     * with no class list is treated as removed, so it is dropped from ClazzStore, a toast is shown
     * and the screen closes.
     */
    private void applyCourse(Course newCourse) {
        if (null == newCourse) {
            return;
        }
        if (null == newCourse.clazzList) {
            ClazzStore.removeCourse(this, course.id);
            ToastUtil.showToast(this, "该班级已被删除");
            finish();
            return;
        }
        // Replaced before the search, so every later method sees the server class list.
        course = newCourse;
        boolean clazzExist = false;
        // Swaps in the server copy of the open class so that its name, chat id and bbs id are
        // current; matching is by id only.
        for (Clazz clazz1 : course.clazzList) {
            if (StringUtils3.isEqual(clazz1.id, clazz.id)) {
                clazzExist = true;
                clazz = clazz1;
                break;
            }
        }
        // When the open class is no longer listed, the first class becomes current; for example a
        // course holding A and B, opened on C, switches to A. An empty list takes the same removed
        // path as a missing list.
        if (!clazzExist) {
            if (course.clazzList.size() > 0) {
                clazz = course.clazzList.get(0);
            } else {
                ClazzStore.removeCourse(this, course.id);
                ToastUtil.showToast(this, "该班级已被删除");
                finish();
                return;
            }
        }
        // The title is refreshed before the menu is built, because showTaskMenuFragment and
        // recordRecentClass read the class chosen above.
        updateToolbarTitle();
        showTaskMenuFragment();
    }

    /**
     * Expects an object whose data array holds the course; only the first element is read, so a
     * missing or empty array returns null. Invalid JSON is logged and also returns null, since the
     * course is created only after the array has been read.
     */
    private Course parseCourse(String content) {
        if (StringUtils3.isBlank(content)) {
            return null;
        }
        Course course = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject courseObject = (JSONObject) jsonArray.get(0);
                course = new Course();
                course.id = courseObject.optString("id");
                course.role = courseObject.optInt("role");
                course.bbsid = courseObject.optString("bbsid");
                course.name = courseObject.optString("name");
                course.description = courseObject.optString("description");
                course.imageurl = courseObject.optString("imageurl");
                course.infocontent = courseObject.optString("infocontent");
                course.teacherfactor = courseObject.optString("teacherfactor");
                JSONObject clazzJson = courseObject.optJSONObject("clazz");
                JSONObject settingJson = courseObject.optJSONObject("coursesetting");
                // The course setting is converted through Gson from its JSON text; when the object
                // is absent the field stays as the new Course left it.
                if (null != settingJson) {
                    String json = settingJson.toString();
                    CourseSetting setting = JsonHelper.getInstance().fromJson(json, CourseSetting.class);
                    course.coursesetting = setting;
                }
                // clazzList is set only inside this block, so it is non-null exactly when the
                // response had a clazz object, and applyCourse relies on that to tell a removed
                // course apart.
                if (null != clazzJson) {
                    String classData = clazzJson.optString("data");
                    // The class list sits as JSON text under clazz.data and is parsed with a
                    // TypeToken because List<Clazz> is generic; a null result becomes an empty
                    // list, so an empty class set still leaves clazzList non-null.
                    List<Clazz> classList = JsonHelper.getInstance().fromJson(classData,
                            new TypeToken<List<Clazz>>() {}.getType());
                    if (null == classList) {
                        classList = new ArrayList<>();
                    }
                    course.clazzList = new ArrayList<>();
                    course.clazzList.addAll(classList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Adds the open class to the recent list, keyed by class id, so repeat visits to one class
     * share the same key.
     */
    private void recordRecentClass() {
        Resource resource = new Resource();
        resource.setCataid("100000032");
        resource.setKey(clazz.id);
        resource.setCataName("班课");
        resource.setContent(buildRecentContent());
        RecentManager.getInstance().add(this, resource);
    }

    /**
     * Builds the recent entry's content: class fields at the top level, and the course wrapped as
     * a one-element array under course.data, the same data-array nesting that parseCourse reads
     * from the server.
     */
    private String buildRecentContent() {
        // Final so that the anonymous runnable can fill it; the method returns whatever it holds
        // afterwards.
        final JSONObject json = new JSONObject();
        SafeRunner.run(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                json.put("chatid", clazz.chatid);
                json.put("id", clazz.id);
                json.put("bbsid", clazz.bbsid);
                json.put("name", clazz.name);
                JSONArray array = new JSONArray();
                JSONObject courseObject = new JSONObject();
                courseObject.put("id", course.id);
                courseObject.put("teacherfactor", course.teacherfactor);
                courseObject.put("name", course.name);
                courseObject.put("imageurl", course.imageurl);
                courseObject.put("isMirror", course.isMirror);
                array.put(courseObject);
                JSONObject object = new JSONObject();
                object.put("data", array);
                json.put("course", object);
            }
        });
        return json.toString();
    }

    /**
     * Half the screen width is the indicator step; a 1080-pixel-wide screen gives 540, so tab 1
     * sits 540 pixels from tab 0.
     */
    private void computeHalfWidth() {
        int screenWidth = DisplayUtil.getScreenWidth(this);
        this.halfScreenWidth = screenWidth / 2;
    }

    /**
     * Binds the views and listeners, then sets the bottom bar; the header and spinner start
     * hidden, and updateBottomByMode runs last because it needs the toolbar, control text and
     * bottom layout already bound.
     */
    private void initViews() {
        this.toolbar = findViewById(R.id.toolBar);
        this.toolbar.setOnActionClickListener(toolbarActionListener);
        // Uses the launch objects; with startWithIds the class name is still empty here and gets
        // filled once applyCourse calls this again.
        updateToolbarTitle();
        this.tabIndicator = findViewById(R.id.iv_tab_bottom_img);
        this.missionFlipper = findViewById(R.id.vfMission);
        this.headLayout = findViewById(R.id.rl_head);
        this.headLayout.setVisibility(View.GONE);
        this.loadingView = findViewById(R.id.viewLoading);
        this.loadingView.setVisibility(View.GONE);
        this.pptTab = findViewById(R.id.rb_tab_ppt);
        this.taskTab = findViewById(R.id.rb_tab_task);
        this.chatButton = findViewById(R.id.mission_chat);
        this.addButton = findViewById(R.id.mission_add);
        this.controlText = findViewById(R.id.mission_control);

        this.pptTab.setOnClickListener(this);
        this.taskTab.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
        this.chatButton.setOnClickListener(this);
        this.controlText.setOnClickListener(this);

        this.bottomLayout = findViewById(R.id.ll_bottom);
        updateBottomByMode();
    }

    /**
     * Reads the control status first so that the control label is right before the buttons show;
     * every branch sets a weight sum of 3 for the three bottom buttons and shows the manage action
     * on the right.
     */
    private void updateBottomByMode() {
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        refreshControlButton();
        if (this.fromType == MODE_TEACHER) {
            this.toolbar.getRightAction().setVisibility(View.VISIBLE);
            this.bottomLayout.setWeightSum(3);
            this.controlText.setVisibility(View.VISIBLE);
            this.addButton.setVisibility(View.VISIBLE);
            this.chatButton.setVisibility(View.VISIBLE);
            this.toolbar.getRightAction().setText(getResources().getString(R.string.course_teacher_manage));
        } else if (this.fromType == MODE_ASSISTANT) {
            this.toolbar.getRightAction().setVisibility(View.VISIBLE);
            this.bottomLayout.setWeightSum(3);
            this.controlText.setVisibility(View.VISIBLE);
            this.addButton.setVisibility(View.VISIBLE);
            this.chatButton.setVisibility(View.VISIBLE);
            this.toolbar.getRightAction().setText(getResources().getString(R.string.course_teacher_manage));
        } else {//MODE_DEFAULT
            this.bottomLayout.setWeightSum(3);
            this.controlText.setVisibility(View.VISIBLE);
            this.chatButton.setVisibility(View.VISIBLE);
            this.addButton.setVisibility(View.VISIBLE);
            this.toolbar.getRightAction().setVisibility(View.VISIBLE);
            this.toolbar.getRightAction().setText(getResources().getString(R.string.course_teacher_manage));
        }
    }

    /**
     * A down arrow next to the title is shown only when the course has a class list, the same
     * condition showClazzPopup checks before opening; the click listener is set again each time
     * and onClick recognises the title by identity.
     */
    private void updateToolbarTitle() {
        this.toolbar.getTitleView().setText(this.clazz.name);
        if (course.clazzList != null) {
            this.toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.blue_ic_down, 0);
        } else {
            this.toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, 0, 0);
        }
        // setCompoundDrawablePadding takes pixels, so the gap is 14 pixels at every density.
        this.toolbar.getTitleView().setCompoundDrawablePadding(14);
        this.toolbar.getTitleView().setOnClickListener(this);
    }

    /**
     * Slides the indicator from the current tab to the target; with a half width of 540, going
     * from 1 to 0 moves it from 540 to 0. setFillAfter keeps it at the end point because a view
     * animation does not move the layout.
     */
    private void animateTabIndicator(int position) {
        int width = this.halfScreenWidth;
        float fromXDelta = width * tabPosition;
        float toXDelta = width * position;
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabIndicator.startAnimation(animation);
        // Updated after starting the animation, so the next call starts where this one ends.
        tabPosition = position;
    }

    /**
     * The first call creates the task list fragment in flMissionRight and shows tab 1 without a
     * forced refresh; later calls only give the existing fragment the new class and course and
     * force it to reload through switchTab.
     */
    private void showMissionDetail() {
        Bundle bundle = new Bundle();
        FragmentManager fm = getSupportFragmentManager();
        //任务列表
        if (missionDetailFragment == null) {
            missionDetailFragment = MissionDetailFragment.newInstance(bundle);
            missionDetailFragment.setClazz(clazz);
            missionDetailFragment.setCourse(course);
            FragmentTransaction transaction = fm.beginTransaction();
            // commitAllowingStateLoss is used because this runs from a network callback that can
            // arrive after the state has been saved.
            transaction.replace(R.id.flMissionRight, missionDetailFragment).commitAllowingStateLoss();
            switchTab(1, false);
        } else {
            missionDetailFragment.setClazz(clazz);
            missionDetailFragment.setCourse(course);
            switchTab(1, true);
        }
    }

    /**
     * The editor's result comes back under REQUEST_EDIT_COURSE, where a deleted course closes this
     * screen and any other result replaces the course.
     */
    private void openTeacherManage() {
        Intent intent = new Intent(this, TeacherCourseMangeActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("clazz", clazz);
        intent.putExtra("from", 1);
        startActivityForResult(intent, REQUEST_EDIT_COURSE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title has no id of its own to match, so it is compared by identity before the id
        // checks.
        if (v == this.toolbar.getTitleView()) {
            showClazzPopup();
        } else if (id == R.id.rb_tab_ppt) {
            // The tab buttons only record the position; they neither flip the view nor move the
            // indicator.
            tabPosition = 0;
        } else if (id == R.id.rb_tab_task) {
            tabPosition = 1;
        } else if (id == R.id.mission_chat) {
            // The chat button and the student button both open the class manager.
            openClassManager();
        } else if (id == R.id.mission_add) {
            showTaskPicker();
        } else if (id == R.id.mission_student) {
            openClassManager();
        } else if (id == R.id.mission_control) {
            // Status 1 asks for confirmation first; any other value, including the initial -1,
            // toggles at once. Both paths end in loadMissionStatus(false), which sends the
            // opposite status.
            if (controlStatus == 1) {
                showCloseDialog();
            } else {
                loadMissionStatus(false);
            }
        }
    }

    /**
     * Holds the most recently opened class popup; each opening replaces it.
     */
    SelectClazzPopupWindow clazzPopup = null;

    /**
     * Opens only when a class list is known; the item carrying the "-100" id, which
     * buildClazzItems appends, starts class creation instead of a switch. The arrow turns up while
     * the popup is open and down again on dismiss.
     */
    private void showClazzPopup() {
        if (course.clazzList != null) {
            final List<ClazzItem> items = buildClazzItems();
            clazzPopup = new SelectClazzPopupWindow();
            clazzPopup.setData(this, items);
            clazzPopup.setListener(new SelectClazzPopupWindow.OnClazzSelectListener() {

                @Override
                public void onClazzSelected(ClazzItem clazzItem) {
                    if (StringUtils3.isEqual(clazzItem.getItemId(), "-100")) {
                        openCreateClass();
                    } else {
                        selectClazz(clazzItem);
                    }
                }

                @Override
                public void onSearch() {
                    // The search screen gets the same item list, sentinel included, and answers
                    // under REQUEST_SELECT_CLASS.
                    searchClass(items);
                }

                @Override
                public void onDismiss() {
                    updateTitleArrow(1);
                }

                @Override
                public void onCreateClazz() {
                    openCreateClass();
                }
            });
            clazzPopup.show(this, toolbar);
            updateTitleArrow(0);
        }
    }

    /**
     * Started without a result; the new class arrives as a ClazzCreatedEvent, handled by
     * refreshCreateClazz.
     */
    private void openCreateClass() {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseInfo", course);
        bundle.putString("title", getString(R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Type 0 shows the up arrow and any other value shows the down arrow; the text is always reset
     * to the current class name, so a switched class shows its own name.
     */
    private void updateTitleArrow(int actionType) {
        this.toolbar.getTitleView().setText(this.clazz.name);
        if (actionType == 0) {
            this.toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.blue_ic_up, 0);
        } else {
            this.toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.blue_ic_down, 0);
        }
    }

    /**
     * The cast holds because buildClazzItems always returns an ArrayList; the items must be
     * Parcelable to go in the extra.
     */
    private void searchClass(List<ClazzItem> clazzList) {
        Intent intent = new Intent(this, CourseClassWindowSearchActivity.class);
        intent.putParcelableArrayListExtra("classInfos", (ArrayList<? extends Parcelable>) clazzList);
        startActivityForResult(intent, REQUEST_SELECT_CLASS);
    }

    /**
     * One item per class, with the open class marked selected and the subtitle set to the student
     * count followed by "人", then a create entry with id "-100". Two classes give three items; an
     * empty or missing list returns no items at all, not even the create entry.
     */
    private List<ClazzItem> buildClazzItems() {
        List<ClazzItem> items = new ArrayList<>();
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            return items;
        }
        for (Clazz clazz : course.clazzList) {
            ClazzItem item = new ClazzItem();
            if (StringUtils3.isEqual(clazz.id, this.clazz.id)) {
                item.setSelect(true);
            } else {
                item.setSelect(false);
            }
            item.setItemId(clazz.id);
            item.setTitle(clazz.name);
            item.setSubtitle(clazz.studentcount + "人");
            items.add(item);
        }
        ClazzItem rightItem = new ClazzItem();
        rightItem.setTitle(getResources().getString(R.string.create_class_title));
        rightItem.setItemId("-100");
        items.add(rightItem);
        return items;
    }

    /**
     * Left action goes through onBackPressed, so the task-menu check and the result for the caller
     * still apply; right action opens course management.
     */
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                openTeacherManage();
            }
        }
    };

    private void openGroupBranch() {
        // Passes the course's class list together with the position of the open class in it.
        Intent intent = GroupBranchIntents.createIntent(this, null, this.clazz.bbsid, null, course, 1, indexOfCurrentClazz(), course.clazzList);
        this.startActivity(intent);

    }

    /**
     * Position of the open class in the course list by id, or 0 when it is absent or the list is
     * empty, so callers fall back to the first class; with classes A, B, C and B open it returns
     * 1.
     */
    private int indexOfCurrentClazz() {
        if (!course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                if (StringUtils3.isEqual(course.clazzList.get(i).id, clazz.id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    //显示公共做任务操作menu
    public void showTaskPicker() {
        // The popup is anchored to the toolbar; its listener is attached after show, and every
        // task tap goes to handleTaskItem.
        TaskPickerPopup taskPicker = new TaskPickerPopup();
        List<TaskItem> taskList = new ArrayList<>();
        taskPicker.show(this, buildTaskItems(), toolbar);
        taskPicker.setListener(new TaskPickerPopup.TaskPickerListener() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onTaskClick(TaskItem taskItem) {
                handleTaskItem(taskItem);
            }

            @Override
            public void onMissionLibraryClick() {
                openLibraryMission();
            }
        });
    }

    /**
     * Chooses the action by comparing the tapped title with string resources, so a title counts
     * only when it equals one of those strings exactly; a title that matches nothing, or one that
     * falls in a branch with no call, does nothing.
     */
    private void handleTaskItem(TaskItem item) {
        if (item == null) return;
        String name = item.getTitle();
        if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_take_pic))) {
            openCamera();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_picture))) {
            openAlbum();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_note))) {
            openNoteSelector();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_vote_question))) {
            openVoteQuestion();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_my))) {
            openResourceSelector();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_qa))) {
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_live))) {
            openLive();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_sign_in))) {
            openSignIn();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_preemptive_answer))) {
            openPreemptiveAnswer();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_sel_person))) {
            openSelectPerson();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_yun_pan))) {
            openCloudDisk();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_discuss_mission))) {
            openDiscuss();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_group_mission))) {
            openGroupMission();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_grade))) {
            openGrade();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_mission_ppt))) {
            openMissionPpt();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_thesis))) {
            openThesis();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_knowledge))) {
            openKnowledge();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_datum))) {
            openDatum();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_test_mission))) {
            openTestMission();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_missions))) {
            openMissions();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_ppt))) {
            openPptMenu();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_vote))) {
            openVote();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_video))) {
            openVideo();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_linker))) {
            openLinker();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_local_pc_file))) {
            openLocalPcFile();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.att_class_task_timer))) {
            openTimer();
        } else if (StringUtils3.isEqual(name, getResources().getString(R.string.attach_student_feed_back))) {
            openFeedback();
        }
    }

    /**
     * Items appear in list order, with the two label entries starting the activity section and the
     * materials section; labels use icon 0, and the item type goes in as its enum ordinal.
     */
    private List<TaskItem> buildTaskItems() {
        List<TaskItem> list = new ArrayList<>();
        list.add(new TaskItem("活动", TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));
        list.add(new TaskItem("签到", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_sign));
        list.add(new TaskItem("投票", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_vote));
        list.add(new TaskItem("选人", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_select_person));
        list.add(new TaskItem("抢答", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_answer));
        list.add(new TaskItem("主题讨论", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_topic_discuss));
        list.add(new TaskItem("测验", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_test));
        list.add(new TaskItem("拍摄", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_take_phote));
        list.add(new TaskItem("问卷", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_question));
        list.add(new TaskItem("评分", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_score));
        list.add(new TaskItem("分组任务", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_group_mission));
        list.add(new TaskItem("计时器", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_timer));
        list.add(new TaskItem("直播", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_live));
        list.add(new TaskItem("学生反馈", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_chat));
        list.add(new TaskItem("更多资料", TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));
        list.add(new TaskItem("图片", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_photo));
        list.add(new TaskItem("视频", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_video));
        list.add(new TaskItem("云盘", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_cloud));
        list.add(new TaskItem("电脑文件", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_computer_file));
        list.add(new TaskItem("收藏", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_subscribe));
        list.add(new TaskItem("笔记", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_note));
        list.add(new TaskItem("网页链接", TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_link));
        return list;
    }

    /**
     * A dialog that exists and is hidden is reused with only the class refreshed; in every other
     * case a new dialog is built from qrCode's invite code and link and from the course name.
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
                public void onForward() {
                    openForward();
                }

                @Override
                public void onRename(String newClassName) {
                    // The rename goes through CreateClassActivity under REQUEST_RENAME_CLASS, with
                    // the course and the current class as extras.
                    openRenameClass(newClassName);
                }
            });
            inviteDialog.show();
        }
    }

    private void openForward() {
        ForwardHelper.forwardCourseInvite(this, course, qrCode);

    }

    private void openRenameClass(String className) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseInfo", course);
        bundle.putParcelable("classInfo", clazz);
        bundle.putString("title", this.getString(R.string.common_rename));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RENAME_CLASS);
    }

    /**
     * Sends class id, course id and class name; the name is read at call time, so a class switch
     * or rename shows at once.
     */
    private void openClassManager() {
        TeacherClassManagerActivity.start(this, clazz.id, course.id, this.clazz.name);
    }

    /**
     * Colours the chosen tab, flips the view to child 0 for PPT or 1 for tasks, and only when
     * forced refreshes the fragment of that tab; each fragment is null-checked because either may
     * not exist yet.
     */
    private void switchTab(int position, boolean force) {
        if (position == 0) {
            pptTab.setTextColor(self.getResources().getColor(R.color.blue_0099ff));
            taskTab.setTextColor(self.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
            if (force && pptFragment != null) {
                pptFragment.refresh(force, 1);
            }
        } else {
            pptTab.setTextColor(self.getResources().getColor(R.color.color_808080));
            taskTab.setTextColor(self.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(1);
            if (force && missionDetailFragment != null) {
                missionDetailFragment.refreshData();
            }
        }
    }

    /**
     * Confirm sends the toggle that turns control off, and cancel leaves everything as it is.
     */
    private void showCloseDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(getResources().getString(R.string.close_ppt))
                .setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadMissionStatus(false);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
        confirmDialog.show();
    }

    /**
     * Opened from handleControlResult when a user toggle gets status 2 back.
     */
    private void openClassWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getClassroomUrl(clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void showFanyaCode() {
        // Opens the class code page for the open class, the current user and the course.
        FanyaNavigator.getInstance().openUrl(this, "", 2, String.format(FanyaApiUrls.getClassCodeUrl(clazz.id,
                AccountManager.getInstance().getAccount().getPuid(), course.id)));
    }


    /**
     * The same web-viewer setup with toolbar type 2, on a feedback page built from course, class
     * and user ids.
     */
    private void openFeedback() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getStudentFeedbackUrl(course.id, this.clazz.id, AccountManager.getInstance().getAccount().getPuid()));
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openTimer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getClassTimerUrl(course.id, this.clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The page's pick comes back as JSON under REQUEST_LOCAL_PC and is submitted as resources with
     * no size check.
     */
    private void openLocalPcFile() {
        String url = ApiUrls.getLocalPcFileUrl(null, 100);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_LOCAL_PC);
    }

    /**
     * Its result under REQUEST_LINKER carries the title, text, image and link that
     * handleShareIntent turns into a resource.
     */
    private void openLinker() {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    private void openVideo() {
        VideoLauncher.pickVideo(this);
    }

    /**
     * Up to 9 images with originals allowed; the result replaces pickedImages and sets
     * pickedImageCount.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", 9);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openCamera() {
        // Shots are stored on external storage, so the camera is not opened unless it is mounted.
        String sdState = Environment.getExternalStorageState();
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(this, R.string.msg_no_sdcard);
            return;
        }
        File dir = new File(StoragePaths.rootPath + "/topicimg/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        // Shots left equal nine minus the images from the last album pick: 4 picked leaves 5, and
        // after a camera result the count is back to 0, which allows 9.
        builder.setMaxCount(9 - pickedImageCount);
        builder.setMultiple(true);
        // An ongoing voice call is checked before recording, so its tip wins when both hold;
        // either case sets the same disable mode and shows its own tip.
        if (VoiceCallManager.isCallRunning()) {
            builder.setDisableMode(257);
            builder.setDisableTip("正在语音通话，请稍后再试");
        } else if (recording) {
            builder.setDisableMode(257);
            builder.setDisableTip("正在录音，请稍后再试");
        }
        JCameraActivity.start4(this, builder.build(),  REQUEST_CAMERA);
    }

    /**
     * The allowed file types come from ResourceConverter; the choice returns under
     * REQUEST_CLOUD_DISK and is sent as resources.
     */
    private void openCloudDisk() {
        CloudFileListActivity.launchCloudPickerNoRec(this, 1, 100, 1, 0,
                ResourceConverter.getCloudFileTypes(), REQUEST_CLOUD_DISK);
    }

    private void openNoteSelector() {
        // Current selections are passed in so they show as chosen; a single note returns under
        // REQUEST_NOTE and a list returns under REQUEST_NOTE_BOOK.
        NoteSelectorLauncher.open(this,
                REQUEST_NOTE,
                REQUEST_NOTE_BOOK,
                noteSelector.getSelected(Note.class, 2),
                noteSelector.getSelected(NoteBook.class, 10));

    }

    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createIntent(this,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_LOCAL_RESOURCE);
        }
        // The listener is registered even when no intent was built; it is a field, so each call
        // registers the same instance, and every batch it reports is posted through
        // submitResources.
        ResourceManager.getInstance().setResourceAddListener(resourceListener);
    }

    private ResourceManager.ResourceAddListener resourceListener = new ResourceManager.ResourceAddListener() {
        @Override
        public void onResourcesAdded(List<Resource> resources) {
            submitResources(resources);
        }
    };

    /**
     * Two options, told apart by comparing the tapped title with the same strings buildPptOptions
     * adds.
     */
    private void openPptMenu(){
        AttachMenuPopup popup=new AttachMenuPopup();
        popup.init(this,buildPptOptions());
        popup.show(toolbar);
        popup.setAttachMenuListener(new AttachMenuPopup.AttachMenuListener() {

            @Override
            public void onItemClick(String title) {
                if(StringUtils3.isEqual(title,getResources().getString(R.string.choose_from_cloud))){
                    showCloudPptPicker();
                }else if(StringUtils3.isEqual(title,getResources().getString(R.string.cloud_pc_upload))){
                    openCloudPcUpload();
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    private List<String> buildPptOptions(){
        List<String> list=new ArrayList<>();
        list.add(getResources().getString(R.string.choose_from_cloud));
        list.add(getResources().getString(R.string.cloud_pc_upload));
        return list;
    }

    /**
     * The page's pick returns under REQUEST_CLOUD_PC_FILE and goes through checkCloudFileSize
     * before the PPT upload.
     */
    private void openCloudPcUpload() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPcUploadUrl(10));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CLOUD_PC_FILE);
    }

    /**
     * Only ppt, pptx and pptm files can be picked; the choice returns under REQUEST_CLOUD_PPT and
     * goes to uploadCloudFileList with no size check.
     */
    public void showCloudPptPicker() {
        List<String> attchmentTypes = new ArrayList<>();
        attchmentTypes.add("ppt");
        attchmentTypes.add("pptx");
        attchmentTypes.add("pptm");
        CloudFileListActivity.launchCloudPicker(this, 1, 100, 1, 1,
                attchmentTypes, true, REQUEST_CLOUD_PPT);
    }

    /**
     * Closes the menu, loads the library's tasks, lets the user tick the ones to publish, then
     * saves those in one batch through submitTasks.
     */
    private void openLibraryMission() {
        // Removed before loading, so the menu is gone when the chooser appears.
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        ClassTaskLoader.loadTasks(this, course.id, clazz.id, "", new ClassTaskLoader.ClassTaskLoaderCallback() {
            @Override
            public void onTasksLoaded(List<ClassTask> tasks) {
                // Runs when the loader delivers its list, so the chooser is built only once the
                // tasks are known.
                chooseLibraryTasks(tasks);
            }
        });
    }

    /**
     * The library's tasks with a check box each; confirming sends the ticked ones, none sends nothing.
     */
    private void chooseLibraryTasks(final List<ClassTask> tasks) {
        // Names and check flags are parallel arrays indexed by task position; flags start false,
        // so nothing is preselected, and with no tasks the dialog shows no items.
        String[] names = new String[tasks.size()];
        final boolean[] checked = new boolean[tasks.size()];
        for (int i = 0; i < tasks.size(); i++) {
            names[i] = tasks.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.attach_mission_libarary)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The toggle listener and the confirm listener share this array, so
                        // confirm reads the state after the last tap.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<ClassTask> chosen = new ArrayList<>();
                        for (int i = 0; i < tasks.size(); i++) {
                            if (checked[i]) {
                                chosen.add(tasks.get(i));
                            }
                        }
                        if (!chosen.isEmpty()) {
                            submitTasks(chosen);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null)
                .show();
    }

    /**
     * Posts the chosen tasks as one comma-joined id list for the course and class; result 1
     * broadcasts a ChatRefreshEvent, which this activity also receives in addMission and answers
     * by reloading the task tab, and any other result shows the server's error text.
     */
    private void submitTasks(final List<ClassTask> tasks) {
        NetworkClient.getInstance().withParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody response) throws IOException {
                String res = response.string();
                return JsonHelper.getInstance().fromJson(res, CourseBaseResponse.class);
            }
        }).baseUrl("https://study-api.example/").create(TeachingPlanApi.class).saveActivesByBatch(
                joinTaskAids(tasks), course.id, clazz.id, StringUtils3.isEmpty("") ? 0 : 1, buildHeaders())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccessful()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data.getResult() == 1) {
                                EventBus.getDefault().post(new ChatFooterFragment.ChatRefreshEvent(0));
                                ToastUtil.showToast(ClassTaskActivity.this, response.data.getMsg());
                            } else {
                                ToastUtil.showToast(ClassTaskActivity.this, response.data.getErrorMsg());
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Joins aids with commas and no trailing comma; aids 11, 12 and 13 give "11,12,13", one task
     * gives its aid alone, and an empty list gives "".
     */
    private String joinTaskAids(List<ClassTask> tasks) {
        String aids = "";
        for (int i = 0; i < tasks.size(); i++) {
            if (i == tasks.size() - 1) {
                aids += tasks.get(i).getAid();
            } else {
                aids += tasks.get(i).getAid() + ",";
            }
        }
        return aids;
    }

    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        return headers;
    }

    private void openMissions() {
        // Each web-task launcher removes the menu first, so the menu is not still showing when the
        // user comes back.
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(FanyaApiUrls.getMissionListUrl(course.id, clazz.id));
        // The same viewer settings as openCommonWeb, with the mission list URL built from course
        // and class ids.
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openTestMission() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The URL template is filled in order with course id, class id and user puid, so the
        // argument order must match the template.
        params.setUrl(String.format(FanyaApiUrls.buildTestMissionUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // Test, thesis, PPT task, grade, group, select-person, answer, sign-in, live, vote and
        // questionnaire pages open in WebAppCommonViewer, while the mission list, datum and
        // knowledge pages open in WebAppViewerActivity.
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openDatum() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Arguments fill the template in order: course, class, 1, then user puid.
        params.setUrl(String.format(FanyaApiUrls.buildDatumUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openKnowledge() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.buildKnowledgeUrl(), course.id, clazz.id,
                AccountManager.getInstance().getAccount().getPuid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openThesis() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.buildThesisUrl(), course.id, clazz.id, 1,
                AccountManager.getInstance().getAccount().getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openMissionPpt() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.buildMissionPptUrl(), course.id, clazz.id,
                AccountManager.getInstance().getAccount().getPuid(), 1));
        params.setUseClientTool(2);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGrade() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.buildGradeUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getAccount().getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupMission() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.buildGroupMissionUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // Unlike the other task pages, the group task page also sets the close-button flag for
        // pages it forwards to.
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSelectPerson() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.buildSelPersonUrl(), course.id, clazz.id, 1,
                AccountManager.getInstance().getAccount().getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openDiscuss() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        // Discussion is the one task here that opens a native screen, taking the course and the
        // current class as "curClazz".
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openPreemptiveAnswer() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.buildPreemptiveAnswerUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getAccount().getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSignIn() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.buildSignInUrl(), course.id, clazz.id,
                AccountManager.getInstance().getAccount().getPuid(), 1, 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openLive() {
        // The login check runs first, and startLive runs only from its logged-in callback.
        LoginHelper.checkLogin(this, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                startLive();
            }
        });
    }

    private void startLive() {
        // While a live session runs, only the tip is shown and the task menu is left in place;
        // otherwise the menu is removed and the live page opens.
        if (LiveManager.isLiving()) {
            LiveManager.showLivingTip(self);
        } else {
            getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.buildLivePageUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    private void openVote() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.buildVoteUrl(), course.id, clazz.id,
                AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openVoteQuestion() {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.getQuestionnaireUrl(), course.id, clazz.id,
                AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cloud PPT pick carries its files in a bundle under "data"; a non-empty list becomes a
        // PPT upload.
        if (requestCode == REQUEST_CLOUD_PPT) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> cloudList = bundle.getParcelableArrayList("selectedCloudList");
                    if (!cloudList.isEmpty()) {
                        uploadCloudFileList(cloudList);
                    }
                }
            }
        } else if (requestCode == REQUEST_CLOUD_DISK) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> cloudList = bundle.getParcelableArrayList("selectedCloudList");
                    if (!cloudList.isEmpty()) {
                        uploadCloudFiles(cloudList);
                    }
                }
            }
        } else if (requestCode == REQUEST_CLOUD_PC_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                String json = data.getStringExtra("value");
                ArrayList<CloudDiskFile1> fileList = CloudDiskHelper.parseCloudFiles(json,
                        AccountManager.getInstance().getAccount());
                if (fileList != null) {
                    checkCloudFileSize(fileList);
                }
            }
        } else if (requestCode == REQUEST_NOTE_BOOK) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Note> listSelectedNote = data.getParcelableArrayListExtra("listSelectedNote");
                ArrayList<NoteBook> listSelectedNoteBook = data.getParcelableArrayListExtra("listSelectedNoteBook");
                ArrayList<Note> listSelectedNoteBookNote = new ArrayList<>();
                ArrayList<Note> noteList = new ArrayList<>();
                uploadNotes(this, listSelectedNote);
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> noteList = new ArrayList<>();
                    noteList.add(note);
                    uploadNotes(this, noteList);
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            List<ImageItem> imageList = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    int optMode = result.getOptMode();
                    if (optMode == 1) {
                        List<Uri> imageUris = result.getImageUris();
                        if (imageUris == null || imageUris.isEmpty()) return;
                        for (Uri uri : imageUris) {
                            // The scheme-specific part is used as the file path of each shot.
                            String path = uri.getSchemeSpecificPart();
                            ImageItem image = new ImageItem();
                            image.setImagePath(path);
                            imageList.add(image);
                        }
                        // The photos go straight to the upload list, so they do not reduce the
                        // shots allowed at the next camera opening.
                        pickedImageCount = 0;
                        openImageUpload(imageList);
                    } else if (optMode == 2) {
                        Uri videoUri = result.getVideoUri();
                        handleVideoUri(videoUri);
                    }
                }
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> files = data.getParcelableArrayListExtra("data");
                uploadCloudFiles(files);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                List<ImageItem> bitmapList = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (bitmapList == null || bitmapList.isEmpty()) {
                    pickedImages.clear();
                } else {
                    pickedImages.clear();
                    pickedImages.addAll(bitmapList);
                }
                // Remembered so that the next camera opening allows only the shots left out of
                // nine.
                pickedImageCount = pickedImages.size();
                openImageUpload(pickedImages);
            }
        } else if (requestCode == 0xff33) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri videoUri = data.getData();
                    handleVideoUri(videoUri);
                }
            }
        } else if (requestCode == 0xff34) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Uri.parse throws on a null string, so this branch needs the "video_uri"
                    // extra to be present.
                    Uri videoUri = Uri.parse(data.getStringExtra("video_uri"));
                    handleVideoUri(videoUri);
                }
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == RESULT_OK && data != null) {
                handleShareIntent(data);
            }
        } else if (requestCode == REQUEST_LOCAL_PC) {
            if (resultCode == RESULT_OK && data != null) {
                String json = data.getStringExtra("value");
                ArrayList<CloudDiskFile1> fileList = CloudDiskHelper.parseCloudFiles(json,
                        AccountManager.getInstance().getAccount());
                // Unlike the PC-file PPT branch, these files are neither null-checked nor
                // size-checked before they are posted as resources.
                uploadCloudFiles(fileList);
            }
        } else if (requestCode == REQUEST_SELECT_CLASS) {
            if (resultCode == RESULT_OK && data != null) {
                ClazzItem item = data.getParcelableExtra("selectClass");
                if (item != null) {
                    selectClazz(item);
                }
            }
        } else if (requestCode == REQUEST_EDIT_COURSE) {
            if (null != data) {
                Course newCourse = data.getParcelableExtra("course");
                boolean deleteCourse = data.getBooleanExtra("deleteCourse", false);
                if (deleteCourse) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // Any other answer replaces the course with the returned one and refreshes the
                    // title and arrow.
                    course = newCourse;
                    updateToolbarTitle();
                }
            }
        }
    }

    /**
     * Switches to the class with the item's id, reloads the task list only if that fragment is
     * attached, and updates the dispatcher and the recent list; when no id matches, the current
     * class stays, but the store write and the title update below still run.
     */
    private void selectClazz(ClazzItem item) {
        for (Clazz theClazz : course.clazzList) {
            if (StringUtils3.isEqual(theClazz.id, item.getItemId())) {
                clazz = theClazz;
                if (this.missionDetailFragment != null && missionDetailFragment.isAdded()) {
                    missionDetailFragment.setClazz(clazz);
                    missionDetailFragment.setCourse(course);
                    missionDetailFragment.setNeedRefresh(true);
                    missionDetailFragment.loadData();
                }
                //选中的班级默认作为ClassTaskDispatcher的当前班级
                ClassTaskDispatcher.getInstance().setCurrentClazz(this, clazz.id, course.id);

                recordRecentClass();
            }
        }
        // The choice is saved only when the store already holds a class for this course, so
        // courses not yet remembered stay unsaved.
        if (!StringUtils3.isEmpty(ClazzStore.getCourseClazz(this, course.id))) {
            ClazzStore.saveClazz(this, clazz, course);
        }
        // Passing 0 resets the title text to the new class name and shows the up arrow.
        updateTitleArrow(0);
    }

    //将选中的网页链接作为资源提交
    private void handleShareIntent(Intent intent) {
        // Fields come from the extras of the linker result; the link itself is required, because
        // the key is derived from it.
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("text");
        String imgUrl = intent.getStringExtra("img");
        String linkerUrl = intent.getStringExtra("linker_url");
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(title);
        resWeb.setResLogo(imgUrl);
        resWeb.setResContent(content);
        resWeb.setResUrl(linkerUrl);
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");
        String key;
        // A single trailing slash is cut before hashing, so "path/page/" and "path/page" give the
        // same resource key.
        if (linkerUrl.lastIndexOf("/") == linkerUrl.length() - 1) {
            String newURL = linkerUrl.substring(0, linkerUrl.length() - 1);
            key = HashUtil.hash(newURL);
        } else {
            key = HashUtil.hash(linkerUrl);
        }

        resource.setKey(key);
        // The web resource is stored as JSON content, the form submitResources sends on.
        resource.setContent(JsonHelper.getInstance().toJson(resWeb));
        List<Resource> resourceList = new ArrayList<>();
        resourceList.add(resource);
        submitResources(resourceList);
    }

    //处理上传的视频
    private void handleVideoUri(Uri uri) {
        if (uri == null) return;
        String path = "";
        if (uri.toString().startsWith("content://")) {
            Cursor cursor =getContentResolver().query(uri, null, null,null,null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");
                    path = cursor.getString(columnIndex);
                    cursor.close();
                } catch (Exception e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    path = UriPathResolver.getPath(this,uri);
                }
            } else if (cursor != null) {
                cursor.close();
            }
        } else {
            path = uri.getPath();
        }
        ImportFileInfo f = new ImportFileInfo(path);
        if (f.isFile()) {
            // The limit is 1024 * 1024 * 200 = 209,715,200 bytes, which still fits in an int; a
            // 150 MB file passes, a 250 MB file shows the toast and stops.
            if (f.length() > 1024 * 1024 * 200) {//200M
                ToastUtil.showToast(ClassTaskActivity.this, "视频文件超过200M");
                return;
            }
            List<ImportFileInfo> infos = new ArrayList<>();
            infos.add(f);
            openUploadList(infos);
        } else {
            ToastUtil.showToast(this, "无效视频文件");
        }
    }

    /**
     * Copies into an ArrayList because putSerializable needs a Serializable list; mode 2 and
     * REQUEST_UPLOAD are the same as in openImageUpload.
     */
    private void openUploadList(List<ImportFileInfo> fileInfos) {
        Intent it = new Intent(this, UploadListActivity.class);
        ArrayList<ImportFileInfo> fileArray = new ArrayList<>();
        fileArray.addAll(fileInfos);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", fileArray);
        bundle.putInt("mode", 2);
        it.putExtras(bundle);
        startActivityForResult(it, REQUEST_UPLOAD);
    }

    /**
     * Turns each image path into a file entry and opens the upload list with the same extras as
     * openUploadList, so its result also comes back under REQUEST_UPLOAD.
     */
    private void openImageUpload(List<ImageItem> imageList) {
        List<ImportFileInfo> infos = new ArrayList<>();
        for (ImageItem item : imageList) {
            ImportFileInfo fi = new ImportFileInfo(item.getImagePath());
            infos.add(fi);
        }
        Intent it = new Intent(this, UploadListActivity.class);
        ArrayList<ImportFileInfo> fileArray = new ArrayList<>();
        fileArray.addAll(infos);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", fileArray);
        bundle.putInt("mode", 2);
        it.putExtras(bundle);
        startActivityForResult(it, REQUEST_UPLOAD);
    }

    /**
     * Drops files over 200 MB through the iterator, which allows removal while looping, then
     * uploads the rest, even if none are left. Sizes "100", "300000000" and "abc" keep the first
     * and last, since an unparsable size is only logged, and give errCount 1 and the toast.
     */
    private void checkCloudFileSize(ArrayList<CloudDiskFile1> fileList) {
        int errCount = 0;
        Iterator<CloudDiskFile1> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 file = iterator.next();
            String size = file.getSize();
            try {
                long fileSize = Long.parseLong(size);
                if (fileSize > 1024 * 1024 * 200) {
                    errCount++;
                    iterator.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The caller's list is changed in place, so it holds only the kept files afterwards.
        uploadCloudFileList(fileList);
        if (errCount > 0) {
            ToastUtil.showToast(this, "部分PPT大于200M，无法打开");
        }
    }

    /**
     * Notes are turned into Resource records through ResourceConverter and posted like other
     * resources.
     */
    private void uploadNotes(Context context, ArrayList<Note> notes) {
        List<Resource> list = ResourceConverter.fromNotes(context, notes);
        submitResources(list);
    }

    private void uploadCloudFiles(ArrayList<CloudDiskFile1> files) {
        List<Resource> list = ResourceConverter.fromCloudFiles(files);
        submitResources(list);
    }

    /**
     * Shared end point for notes, cloud files, links and library resources: posts them as JSON for
     * the course and class, and passes a successful non-null result to handleTaskResult; errors
     * only hide the spinner.
     */
    private void submitResources(List<Resource> resources) {
        NetworkClient.getInstance().withParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody response) throws IOException {
                return parseTaskResponse(response.string());
            }
        }).baseUrl("https://study-api.example/").create(TeachingPlanApi.class).newResourceActive(course.id, clazz.id, joinResources(resources))
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccessful()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                handleTaskResult(response.data);
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private String joinResources(List<Resource> resources) {
        return ResourceConverter.toJson(resources);
    }

    /**
     * Removes the task menu, sends the files as Gson JSON with the course, class and the account's
     * fid, and on success asks the task list to reload its PPTs; fileList is final so that the
     * callback can pass it on.
     */
    private void uploadCloudFileList(final ArrayList<CloudDiskFile1> fileList) {
        getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        String files = JsonHelper.getInstance().toJson(fileList);
        NetworkClient.getInstance().withParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody response) throws IOException {
                return parseTaskResponse(response.string());
            }
        }).baseUrl("https://mobilelearn.example/").create(TeachingPlanApi.class).createPptResult(
                course.id, clazz.id, files, AccountManager.getInstance().getAccount().getFid()
        ).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccessful()) {
                    loadingView.setVisibility(View.GONE);
                    if (response.data != null) {
                        handlePptUploadResult(response.data, fileList);
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the current control status on every resume without changing it, so a status-2 answer
     * here does not open the classroom page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadMissionStatus(true);
    }

    /**
     * A plain read when fromStart is true; otherwise a toggle that asks for the opposite of
     * controlStatus, so 1 sends status=0 and any other value, including the initial -1, sends
     * status=1.
     */
    private void loadMissionStatus(final boolean fromStart) {
        String url;
        if (fromStart) {
            url = FanyaApiUrls.getScreenControlUrl();
        } else {
            if (controlStatus == 1) {
                url = String.format(FanyaApiUrls.getScreenControlUrl() + "status=%s", 0);
            } else {
                url = String.format(FanyaApiUrls.getScreenControlUrl() + "status=%s", 1);
            }
        }
        NetworkClient.getInstance().withParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody response) throws IOException {
                return parseStatusResponse(response.string());
            }
        }).baseUrl("https://mobilelearn.example/").create(TeachingPlanApi.class).fetchPermissionByUrl(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> response) {
                        // Loading and error states are ignored, so this request never shows the
                        // spinner.
                        if (response.isLoading()) {
                        } else if (response.isSuccessful()) {
                            if (response.data != null) {
                                handleControlResult(response.data, fromStart);
                            }
                        } else if (response.isError()) {
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The first Back only removes the task menu; the next one leaves.
        if (taskMenuFragment != null && taskMenuFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        } else {
            // The course goes back to the caller with RESULT_CANCELED so that the caller can pick
            // up any changes made here.
            Intent data = new Intent();
            data.putExtra("course", course);
            setResult(RESULT_CANCELED, data);
            super.onBackPressed();
        }
    }

    @Override
    public void onSwipeToCloseBefore() {
        // A swipe close gives the caller the same result data as Back.
        Intent data = new Intent();
        data.putExtra("course", course);
        setResult(RESULT_CANCELED, data);
        super.onSwipeToCloseBefore();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any ChatRefreshEvent, whatever its type, brings up the task tab and forces its reload;
     * submitTasks posts one after a successful save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(ChatFooterFragment.ChatRefreshEvent event) {
        event.getType();
        switchTab(1, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(ClazzCreatedEvent event) {
        // Events without a class are ignored; the store is written only when it already remembers
        // this course, the same rule selectClazz follows.
        if (event.getClazz() == null) return;
        clazz = event.getClazz();
        if (!StringUtils3.isEmpty(ClazzStore.getCourseClazz(this, course.id))) {
            ClazzStore.saveClazz(this, clazz, course);
        }
        // Reloads the course so that the new class shows in the list; applyCourse then finds it by
        // id and keeps it current.
        loadCourseDetail();
    }

    /**
     * Takes the event's class as current, refreshes the title, and updates the invite dialog only
     * while it is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassNameEvent event) {
        clazz = event.getClazz();
        updateToolbarTitle();
        if (null != inviteDialog && inviteDialog.isShowing()) {
            inviteDialog.setClazz(clazz);
        }
    }

    /**
     * Sets the raw body on a Result and lets DataParser.parseObject read it with ClassTask as the
     * data type; handleTaskResult then reads the status and data.
     */
    private Result parseTaskResponse(String json) {
        Result result = new Result();
        result.setRawData(json);
        DataParser.parseObject(this, result, ClassTask.class);
        return result;
    }

    /**
     * {"result":1,"data":2} gives status 1 with data 2, any other result gives status 0, and an
     * empty body returns only the raw data; a parse failure is logged and returns what was set so
     * far. A missing data field reads as 0.
     */
    private Result parseStatusResponse(String json) {
        Result result = new Result();
        result.setRawData(json);
        if (StringUtils3.isEmpty(json)) return result;

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optInt("result") == 1) {
                int status = jsonObject.optInt("data");
                result.setStatus(1);
                result.setData(status);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * On status 1 the returned task is wrapped as a task item and added to the list at once only
     * when the dispatcher reports control status 1; the list is marked for refresh in either case.
     * Other statuses show the server message.
     */
    private void handleTaskResult(Result result) {
        if (result.getStatus() == 1) {
            ClassTaskItem item = new ClassTaskItem();
            if (result.getData() != null) {
                ClassTask task = (ClassTask) result.getData();
                item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                item.setClassTask(task);
            }

            if (missionDetailFragment != null) {
                if (ClassTaskDispatcher.getInstance().getControlStatus() == 1) {
                    missionDetailFragment.addTaskItem(item);
                }
                missionDetailFragment.setNeedRefresh(true);
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * On status 1 only the PPT part of the task list is reloaded; other statuses show the server
     * message.
     */
    private void handlePptUploadResult(Result result, ArrayList<CloudDiskFile1> list) {
        if (result.getStatus() == 1) {
            if (missionDetailFragment != null) {
                missionDetailFragment.refreshPpt();
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Opens any URL with the settings most task pages use, client tool 1 and toolbar type 2, in
     * WebAppCommonViewer.
     */
    private void openCommonWeb(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Status 2 does not replace the stored control status and opens the classroom page only after
     * a user toggle; any other value is stored here and in the dispatcher. For example, a toggle
     * from 0 that gets 1 back makes the button show its close label.
     */
    private void handleControlResult(Result result, boolean fromRebuild) {
        if (result.getStatus() == 1) {
            int status = (Integer) result.getData();
            if (status == 2) {
                if (!fromRebuild) {//刷新进入不自动跳课堂
                    openClassWeb();
                }
            } else {
                controlStatus = status;
                ClassTaskDispatcher.getInstance().setControlStatus(controlStatus);
            }
            // Re-reads from the dispatcher, so the button follows the shared value even when the
            // answer was 2 and nothing was stored.
            refreshControlButton();
        }
    }

    private void refreshControlButton() {
        // The dispatcher holds the status shared with other screens, so the local copy is
        // refreshed from it before the label is chosen.
        controlStatus = ClassTaskDispatcher.getInstance().getControlStatus();
        if (controlStatus == 1) {
            controlText.setText(getResources().getString(R.string.mission_control_close));
            controlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            controlText.setTextColor(getResources().getColor(R.color.color_screen_close));
        } else {
            controlText.setText(getResources().getString(R.string.mission_control_open));
            controlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            controlText.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }

    /**
     * Callbacks from the task menu fragment: dismiss removes it, the extra action opens the
     * library chooser, and a selection removes the menu and picks the launcher by string resource
     * id, not by title as handleTaskItem does.
     */
    class MissionChoiceListener implements AttachFragment.AttachFragmentListener {

        @Override
        public void onDismissed() {
            ClassTaskActivity.this.getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
        }

        @Override
        public void onOtherAction() {
            openLibraryMission();
        }

        @Override
        public void onMissionSelected(int id) {
            // The menu is removed before dispatch, so launchers that remove it again only repeat
            // the removal.
            ClassTaskActivity.this.getSupportFragmentManager().beginTransaction().remove(taskMenuFragment).commitAllowingStateLoss();
            if (id == R.string.attach_take_pic) {
                openCamera();
            } else if (id == R.string.attach_picture) {
                openAlbum();
            } else if (id == R.string.attach_note) {
                openNoteSelector();
            } else if (id == R.string.attach_vote_question) {
                openVoteQuestion();
            } else if (id == R.string.attach_my) {
                openResourceSelector();
            } else if (id == R.string.attach_qa) {
            } else if (id == R.string.attach_topic) {
            } else if (id == R.string.attach_live) {
                openLive();
            } else if (id == R.string.attach_sign_in) {
                openSignIn();
            } else if (id == R.string.attach_preemptive_answer) {
                openPreemptiveAnswer();
            } else if (id == R.string.attach_sel_person) {
                openSelectPerson();
            } else if (id == R.string.attach_red_packet) {
            } else if (id == R.string.attach_grouplist) {
            } else if (id == R.string.attach_wechat) {
            } else if (id == R.string.attach_yun_pan) {
                openCloudDisk();
            } else if (id == R.string.attach_discuss_mission) {
                openDiscuss();
            } else if (id == R.string.attach_group_mission) {
                openGroupMission();
            } else if (id == R.string.attach_grade) {
                openGrade();
            } else if (id == R.string.attach_mission_ppt) {
                openMissionPpt();
            } else if (id == R.string.attach_thesis) {
                openThesis();
            } else if (id == R.string.attach_knowledge) {
                openKnowledge();
            } else if (id == R.string.attach_datum) {
                openDatum();
            } else if (id == R.string.attach_test_mission) {
                openTestMission();
            } else if (id == R.string.attach_missions) {
                openMissions();
            } else if (id == R.string.attach_ppt) {
                openPptMenu();
            } else if (id == R.string.attach_vote) {
                openVote();
            } else if (id == R.string.attach_mission_libarary) {
                openLibraryMission();
            } else if (id == R.string.attach_video) {
                openVideo();
            } else if (id == R.string.attach_linker) {
                openLinker();
            } else if (id == R.string.attach_local_pc_file) {
                openLocalPcFile();
            } else if (id == R.string.att_class_task_timer) {
                openTimer();
            } else if (id == R.string.attach_student_feed_back) {
                openFeedback();
            }
        }
    }
}
