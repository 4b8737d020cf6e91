/*
 * Collects a course name, teacher, class name, cover image and description, then submits them in
 * one of several modes taken from the "mode" intent extra: creating a course, creating a class
 * course, cloning a course, or editing an existing one. onCreate reads the extras, initViews shows
 * the rows each mode needs, and the toolbar's right action sends control to createCourse,
 * cloneCourse or saveCourseEdit. Each submit builds a form map and posts it through NetworkClient
 * with a parser that turns the JSON body into a Result. It then watches the loading, success and
 * error states to show the overlay and enable the button. On success the result is stored locally
 * and the resource cache cleared, and the activity either returns course and clazz through
 * setResult or opens a follow-up screen and finishes 500 ms later. Cover images come back from the
 * camera or album through onActivityResult, and setCoverPath turns them into a local file path.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.PopupTracker;
import com.elnoren.fanya.aphone.ClazzStore;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseCloneJson;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.converter.ResponseParser;
import com.elnoren.library.util.SafeRunner;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiConstants;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.EditCourseIntroduceActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceChangeNotifier;
import com.elnoren.mobile.resource.ResourceManager2;
import com.elnoren.mobile.resource.ui.SortableResourceAdapter;
import com.elnoren.mobile.resource.dao.HomeResourceDao;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.elnoren.mobile.util.VideoLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.ImageEncoder;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the cover, the three clear buttons, the description row and
 * the resource library row all share the single onClick below.
 */
public class CreateCourseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "mode" intent extra. onCreate falls back to MODE_CREATE_COURSE when the extra
     * is absent, and initViews treats any value it does not match, including MODE_EDIT_COURSE,
     * with the plain edit layout.
     */
    public static final int MODE_EDIT_COURSE = 30722;
    public static final int MODE_CLONE_COURSE = 30723;
    public static final int MODE_EDIT_COURSE_INFO = 30978;

    /**
     * Shares createCourse with MODE_CREATE_COURSE but also requires a class name and parses the
     * reply as a Clazz instead of a Resource.
     */
    public static final int MODE_CREATE_CLAZZ_COURSE = 30977;
    /**
     * Request codes for startActivityForResult; onActivityResult sends each returned result to its
     * own branch by comparing against these.
     */
    private static final int REQUEST_TAKE_PHOTO = 30465;
    private static final int REQUEST_PICK_IMAGE = 30466;
    private static final int REQUEST_EDIT_INTRODUCE = 30724;
    private static final int REQUEST_RESOURCE_LIB = 30725;

    public static final int MODE_CREATE_COURSE = 30721;
    private int mode;

    /**
     * Public, mutable statics read by openAlbum as the crop ratio, 5:3 by default; changing them
     * affects every later album pick in the process.
     */
    public static int cropAspectX = 5;
    public static int cropAspectY = 3;
    /**
     * Catalog the new course goes into, from the "folderId" extra with default 0; createCourse
     * sends it as catalogId only when it is greater than 0.
     */
    private long folderId;
    /**
     * Must be non-null in clone and edit modes, because initViews reads course.name and
     * course.imageurl directly; it is replaced by the copy returned from the introduction editor.
     */
    private Course course;
    private Clazz clazz;
    /**
     * Supplies the URL that cloneCourse posts to, so it must be present in MODE_CLONE_COURSE.
     */
    private CourseCloneJson cloneData;

    private CToolbar toolbar;
    private TextView uploadPicText;
    private EditText courseNameEdit;
    private EditText teacherEdit;
    private EditText clazzEdit;

    private View coverView;
    private ImageView coverImage;
    private View loadingView;
    private TextView loadingText;
    private File coverFile;
    /**
     * Local filesystem path of a newly chosen cover, set only by setCoverPath; while it is empty
     * the submit methods send no image, or "noChange" when editing.
     */
    private String coverPath;

    private View teacherLayout;
    private View clazzLayout;
    private ImageView clearCourseNameButton;
    private ImageView clearTeacherButton;
    private ImageView clearClazzButton;

    private View descriptionLayout;
    private TextView descriptionText;

    private View resourceLibLayout;

    /**
     * Main-thread handler used to delay finish by 500 ms after a follow-up screen has been
     * started.
     */
    private Handler handler = new Handler();
    /**
     * Holds the "changed" flag returned by the introduction editor.
     */
    private boolean courseChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        // All five extras are read before initViews, because the mode branches there depend on
        // mode, course and clazz.
        folderId = getIntent().getLongExtra("folderId", 0);
        mode = getIntent().getIntExtra("mode", MODE_CREATE_COURSE);
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("clazz");
        cloneData = getIntent().getParcelableExtra("cloneData");
        initViews();
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.viewTitleBar);
        // The left action closes the screen and the right action submits; see toolbarListener.
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        courseNameEdit = (EditText) findViewById(R.id.et_course_name);
        teacherEdit = (EditText) findViewById(R.id.et_teacher);
        // Watchers are attached before the mode branches call setText, so pre-filled name and
        // teacher fields fire them and show their clear buttons.
        teacherEdit.addTextChangedListener(teacherWatcher);
        clazzEdit = (EditText) findViewById(R.id.et_clazz);
        clazzEdit.addTextChangedListener(clazzWatcher);
        courseNameEdit.addTextChangedListener(courseNameWatcher);
        coverView = findViewById(R.id.cover);
        coverView.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        teacherLayout = findViewById(R.id.ll_teacher);
        clazzLayout = findViewById(R.id.ll_clazz);
        uploadPicText = (TextView) findViewById(R.id.tv_upload_pic);
        clearCourseNameButton = (ImageView) findViewById(R.id.iv_delete);
        clearTeacherButton = (ImageView) findViewById(R.id.iv_delete_teacher);
        clearClazzButton = (ImageView) findViewById(R.id.iv_delete_clazz);
        // Clear buttons start hidden; the watchers show each one once its field holds text.
        clearClazzButton.setVisibility(View.GONE);
        clearClazzButton.setOnClickListener(this);

        clearTeacherButton.setOnClickListener(this);
        clearTeacherButton.setVisibility(View.GONE);
        clearCourseNameButton.setVisibility(View.GONE);
        clearCourseNameButton.setOnClickListener(this);

        descriptionLayout = findViewById(R.id.rl_description);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        descriptionLayout.setOnClickListener(this);

        resourceLibLayout = findViewById(R.id.rl_resource_lib);
        resourceLibLayout.setOnClickListener(this);

        // Each branch sets the title and picks which of the teacher, class, description,
        // resource-library and cover rows this mode shows.
        if (mode == MODE_CREATE_COURSE) {
            toolbar.getTitleView().setText(getString(R.string.create_course));
            teacherLayout.setVisibility(View.GONE);
            clazzLayout.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            resourceLibLayout.setVisibility(View.VISIBLE);
        } else if (mode == MODE_CLONE_COURSE) {
            toolbar.getTitleView().setText(R.string.create_course);
            courseNameEdit.setText(course.name);
            courseNameEdit.setSelection(courseNameEdit.getText().length());
            teacherLayout.setVisibility(View.GONE);
            clazzLayout.setVisibility(View.GONE);
            // Clone mode pre-fills the name and shows the source course's cover as a 100x100
            // thumbnail, with a placeholder drawable until it loads.
            ActivityUtils.loadImage(this, ActivityUtils.resizeImageUrl(course.imageurl, 100, 100, 1), coverImage, R.drawable.ic_course_cover_select);
            descriptionLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            resourceLibLayout.setVisibility(View.GONE);
        } else if (mode == MODE_CREATE_CLAZZ_COURSE) {
            toolbar.getTitleView().setText(getString(R.string.create_clazz_course));
            teacherLayout.setVisibility(View.GONE);
            clazzLayout.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            resourceLibLayout.setVisibility(View.GONE);
            // Class-course mode hides the cover row, so coverPath stays empty and createCourse
            // sends no image.
            coverView.setVisibility(View.GONE);
        } else if (mode == MODE_EDIT_COURSE_INFO) {
            resourceLibLayout.setVisibility(View.GONE);
            toolbar.getTitleView().setText(R.string.fanya_course_info);
            teacherLayout.setVisibility(View.VISIBLE);
            clazzLayout.setVisibility(View.GONE);
            courseNameEdit.setText(course.name);
            courseNameEdit.setSelection(courseNameEdit.getText().length());
            teacherEdit.setText(course.teacherfactor);
            teacherEdit.setSelection(teacherEdit.getText().length());

            uploadPicText.setText(getResources().getString(R.string.edit_course_cover));
            ActivityUtils.loadImage(this, ActivityUtils.resizeImageUrl(course.imageurl, 100, 100, 1), coverImage, R.drawable.ic_course_cover_select);
            updateDescription(true);
        } else {
            resourceLibLayout.setVisibility(View.GONE);
            toolbar.getTitleView().setText(R.string.fanya_course_info);
            teacherLayout.setVisibility(View.VISIBLE);
            clazzLayout.setVisibility(View.GONE);
            courseNameEdit.setText(course.name);
            courseNameEdit.setSelection(courseNameEdit.getText().length());
            teacherEdit.setText(course.teacherfactor);
            teacherEdit.setSelection(teacherEdit.getText().length());

            uploadPicText.setText(getResources().getString(R.string.edit_course_cover));
            ActivityUtils.loadImage(this, ActivityUtils.resizeImageUrl(course.imageurl, 100, 100, 1), coverImage, R.drawable.ic_course_cover_select);
            updateDescription(false);
        }

        // Runs after the branches so the button label and colour reflect the pre-filled name.
        updateSaveButton();
    }

    /**
     * showClass decides whether the description row is shown. The text shows the course's
     * infocontent in dark 14sp, or, when the course is null or its content blank, a grey 16sp
     * placeholder string. It also copies clazz.name into the class field when a clazz was passed
     * in.
     */
    private void updateDescription(boolean showClass) {
        if (showClass) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        }

        if (course != null && !StringUtils3.isBlank(course.infocontent)) {
            descriptionText.setText(course.infocontent);
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setTextColor(getResources().getColor(R.color.color_333333));
            descriptionText.setTextSize(14);
        } else {
            descriptionText.setTextColor(getResources().getColor(R.color.color_cccccc));
            descriptionText.setText(getResources().getString(R.string.course_introduce));
            descriptionText.setTextSize(16);
            descriptionText.setVisibility(View.VISIBLE);
        }
        if (clazz != null) {
            clazzEdit.setText(clazz.name);
        }
    }

    /**
     * Label depends only on mode: MODE_EDIT_COURSE gets the save string and every other mode the
     * OK string. Colour depends on whether the name field is empty; the button stays visible
     * either way, and the submit methods repeat the empty-name check themselves.
     */
    private void updateSaveButton() {
        if (mode == MODE_EDIT_COURSE) {
            toolbar.getRightAction().setText(R.string.course_edit_save);
        } else {
            toolbar.getRightAction().setText(R.string.oprate_ok);
        }

        if (courseNameEdit.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that CommonUtils.isFastClick reports as too close to the previous one, so a
        // double tap cannot open two pickers or editors.
        if (CommonUtils.isFastClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.cover || viewId == R.id.iv_cover) {
            // Keyboard is hidden before the full-screen popup appears over the form.
            hideKeyboard();
            showCoverPicker();
        } else if (viewId == R.id.iv_delete) {
            courseNameEdit.setText("");
        } else if (viewId == R.id.iv_delete_teacher) {
            teacherEdit.setText("");
        } else if (viewId == R.id.iv_delete_clazz) {
            clazzEdit.setText("");
        } else if (viewId == R.id.rl_description) {
            openIntroduceEditor();
        } else if (viewId == R.id.rl_resource_lib) {
            openResourceLib();
        }
    }

    /**
     * Opens the resource library in the web viewer; a RESULT_OK reply is forwarded unchanged as
     * this activity's result in onActivityResult.
     */
    private void openResourceLib() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getResourceLibUrl());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_RESOURCE_LIB);

    }

    /**
     * Passes the current course to the editor, which returns an updated course under the same
     * extra name.
     */
    private void openIntroduceEditor() {
        Intent intent = new Intent(this, EditCourseIntroduceActivity.class);
        intent.putExtra("course", course);
        startActivityForResult(intent, REQUEST_EDIT_INTRODUCE);
    }

    /**
     * 保存编辑组课程属性
     */
    private void saveCourseEdit() {
        // Validation runs before the button is disabled, so an empty name or teacher only shows a
        // toast and leaves the form usable.
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        String courseName = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        String clazz = clazzEdit.getText().toString();
        String coverUri = "";
        if (StringUtils3.isEmpty(courseName)) {
            ToastUtil.showToast(this, this.getString(R.string.create_course_tips_noname));
            return;
        }
        if (StringUtils3.isEmpty(teacher)) {
            ToastUtil.showToast(this, this.getString(R.string.create_course_tips_no_teacher));
            return;
        }
        // A new cover is sent as image data encoded by ImageEncoder, then encoded again with
        // VideoLauncher.encode before it goes in the map.
        if (!StringUtils3.isEmpty(coverPath)) {
            coverUri = ImageEncoder.toImageData(this, coverPath);
        }
        try {
            // Disabled for the duration of the request; it is re-enabled on error, on a non-1
            // status in onCreateResult, or if building the request throws.
            toolbar.getRightAction().setEnabled(false);
            Map<String, String> params = new HashMap<>();
            if (!StringUtils3.isEmpty(coverUri)) {
                params.put("coverLandUrl", VideoLauncher.encode(coverUri));
            } else {
                params.put("coverLandUrl", "noChange");
            }
            if (!StringUtils3.isEmpty(courseName)) {
                params.put("name", courseName);
            }
            if (!StringUtils3.isEmpty(clazz)) {
                params.put("clazzName", clazz);
            }
            params.put("teachers", teacher);
            // Identifies the course being edited, so course must not be null here.
            params.put("courseId", course.id);

            // Parser runs on the raw body and hands it to parseCourseResult, so the observer
            // receives a Result whose data is a Resource on success.
            NetworkClient.getInstance().withParser(new ResponseParser<Result>() {
                @Override
                public Result parse(ResponseBody body) throws IOException {
                    String json = body.string();
                    return parseCourseResult(json);
                }
            }).baseUrl(ApiConstants.API_HOST).create(TeachingPlanApi.class).updateCourseCover(params).observe(this, result -> {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccessful()) {
                    loadingView.setVisibility(View.GONE);
                    // Success here only means the HTTP call worked; onCreateResult still checks
                    // the status parsed from the body.
                    onCreateResult(result.data);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                    toolbar.getRightAction().setEnabled(true);
                }

            });
        } catch (Exception e) {
            toolbar.getRightAction().setEnabled(true);
            e.printStackTrace();
        }
    }

    private void createCourse() {

        try {
            // Shares the loading overlay with the other submits, so its text is set again at the
            // start of each one.
            loadingText.setText("正在创建课程");
            KeyboardUtils.hideSoftInput(getCurrentFocus());
            String courseName = courseNameEdit.getText().toString();
            String teacher = teacherEdit.getText().toString();
            String clazz = clazzEdit.getText().toString();
            String coverUri = "";
            Map<String, String> params = new HashMap<>();
            // Name is required in both create modes; this returns before any request, so the
            // button is never disabled.
            if (StringUtils3.isEmpty(courseName)) {
                ToastUtil.showToast(this, this.getString(R.string.course_name_empty));
                return;
            }
            // Class name is required only for a class course; in MODE_CREATE_COURSE the class row
            // is hidden and the field is empty.
            if (mode == MODE_CREATE_CLAZZ_COURSE && StringUtils3.isEmpty(clazz)) {
                ToastUtil.showToast(this, this.getString(R.string.class_name_empty));
                return;
            }
            if (!StringUtils3.isEmpty(coverPath)) {
                coverUri = ImageEncoder.toImageData(this, coverPath);
            }
            // Example: a default folderId of 0 leaves catalogId out of the form, while 42 sends
            // "42".
            if (folderId > 0) {
                params.put("catalogId", "" + folderId);
            }
            if (!StringUtils3.isEmpty(coverUri)) {
                params.put("coverLandUrl", "" + VideoLauncher.encode(coverUri));
            }
            if (!StringUtils3.isEmpty(courseName)) {
                params.put("name", courseName);
            }
            // Teacher is sent only when the account has a user name. Both create modes hide the
            // teacher row and nothing here fills teacherEdit, so the value is whatever the field
            // holds.
            if (!StringUtils3.isEmpty(AccountManager.getInstance().getUserName())) {
                params.put("teacher", teacher);
            }
            if (!StringUtils3.isEmpty(clazz)) {
                params.put("clazzName", clazz);
            }
            // Fixed flags that travel with every create request alongside the user fields.
            params.put("isInterface", "true");
            params.put("opertaion", "createCourse");

            NetworkClient.getInstance().withParser(new ResponseParser<Result>() {
                @Override
                public Result parse(ResponseBody body) throws IOException {
                    String json = body.string();
                    // Mode picks the reply format: a plain course comes back as a Resource, a
                    // class course as a Clazz carrying its Course.
                    if (mode == MODE_CREATE_COURSE)
                        return parseResourceResult(json);
                    else
                        return parseCreateResult(json);
                }
            }).baseUrl(ApiConstants.API_HOST).create(TeachingPlanApi.class).createCourse(params).observe(this, result -> {
                if (result.isLoading()) {
                    toolbar.getRightAction().setEnabled(false);
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccessful()) {
                    // Stays disabled on success because onCreateClazzResult either finishes the
                    // activity or re-enables the button on a failed status.
                    toolbar.getRightAction().setEnabled(false);
                    loadingView.setVisibility(View.GONE);
                    onCreateClazzResult(result.data);
                } else if (result.isError()) {
                    toolbar.getRightAction().setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.getRightAction().setEnabled(true);
        }
    }

    /**
     * Status comes from the "result" key. On 1 the "data" string is parsed twice, once by
     * parseClazz and once by parseCourse, and the course is attached to the clazz; otherwise the
     * message is taken from "errorMsg". An empty body returns a Result holding only the raw data.
     * Example: data {"content":{"clazzId":"7","clazzName":"A","id":"3","name":"C"}} yields a Clazz
     * with id 7 and name A whose course has id 3 and name C.
     */
    private Result parseCreateResult(String json) {
        Result result = new Result();
        result.setRawData(json);
        if (StringUtils3.isEmpty(json)) return result;
        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("result");
            String message = object.optString("msg");
            String dataStr = object.optString("data");
            if (status == 1) {
                result.setStatus(status);
                result.setMessage(message);

                Clazz clazz = parseClazz(dataStr);
                clazz.course = parseCourse(dataStr);

                result.setData(clazz);
            } else {
                message = object.optString("errorMsg");
                result.setStatus(status);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * "content" is read with optString and parsed again, so it works whether the server sends it
     * as a nested object or as a JSON string. On a parse error the partly filled Clazz is still
     * returned, never null.
     */
    private Clazz parseClazz(String dataStr) {
        Clazz clazz = new Clazz();
        try {
            JSONObject object = new JSONObject(dataStr);
            JSONObject objectContent = new JSONObject(object.optString("content"));
            clazz.id = objectContent.optString("clazzId");
            clazz.name = objectContent.optString("clazzName");
            clazz.bbsid = objectContent.optString("bbsid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Reads the course id, imageurl and name from the same "content" object that parseClazz reads;
     * a parse error returns a Course with default fields.
     */
    private Course parseCourse(String dataStr) {
        Course course = new Course();
        try {
            JSONObject object = new JSONObject(dataStr);
            JSONObject objectContent = new JSONObject(object.optString("content"));
            course.id = objectContent.optString("id");
            course.imageurl = objectContent.optString("imageurl");
            course.name = objectContent.optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Returns "" when the course argument has a blank id. Otherwise it builds
     * {"id","bbsid","name"} from the clazz plus "course":{"data":[one entry]}. The guard checks
     * the parameter, while the entry's id, name, imageurl and isMirror come from the activity's
     * course field.
     */
    private String buildCourseJson(Clazz clazz, Course course) {
        if (StringUtils3.isBlank(course.id)) return "";

        JSONObject json = new JSONObject();
        SafeRunner.run(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                json.put("id", clazz.id);
                json.put("bbsid", clazz.bbsid);
                json.put("name", clazz.name);
                JSONArray listArray = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("id", CreateCourseActivity.this.course.id);
                object.put("name", CreateCourseActivity.this.course.name);
                object.put("imageurl", CreateCourseActivity.this.course.imageurl);
                object.put("isMirror", CreateCourseActivity.this.course.isMirror);
                listArray.put(object);
                JSONObject courseObject = new JSONObject();
                courseObject.put("data", listArray);
                json.put("course", courseObject);
            }
        });
        return json.toString();
    }

    /**
     * 克隆课程
     */
    private void cloneCourse() {
        // Clone sends only a name and an optional cover, under the keys courseName and imageData,
        // which differ from the keys the create and edit requests use.
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        String courseName = courseNameEdit.getText().toString();
        String coverUri = "";
        // Only the name is required for a clone; teacher and class are hidden in this mode.
        if (StringUtils3.isEmpty(courseName)) {
            ToastUtil.showToast(this, this.getString(R.string.course_name_empty));
            return;
        }

        if (!StringUtils3.isEmpty(coverPath)) {
            coverUri = ImageEncoder.toImageData(this, coverPath);
        }
        try {
            toolbar.getRightAction().setEnabled(false);
            Map<String, String> params = new HashMap<>();
            if (!StringUtils3.isEmpty(coverUri)) {
                params.put("imageData", VideoLauncher.encode(coverUri));
            }
            if (!StringUtils3.isEmpty(courseName)) {
                params.put("courseName", courseName);
            }

            NetworkClient.getInstance().withParser(new ResponseParser<Result>() {
                @Override
                public Result parse(ResponseBody body) throws IOException {
                    String json = body.string();
                    return parseCloneResult(json);
                }
            }).baseUrl(ApiConstants.API_HOST).create(TeachingPlanApi.class).postUrlForm(cloneData.getCloneCourseUrl(), params).observe(this, result -> {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccessful()) {
                    loadingView.setVisibility(View.GONE);
                    // onCloneResult checks the parsed status before treating this as a successful
                    // clone.
                    onCloneResult(result.data);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                    toolbar.getRightAction().setEnabled(true);
                }
            });
        } catch (Exception e) {
            toolbar.getRightAction().setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * Uses the focused view's window token, so a view in this window must hold focus when this is
     * called.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Shows a full-screen, focusable popup with a transparent background. Taps on its container or
     * on Cancel dismiss it, and each choice dismisses it before starting the camera or album. The
     * popup is registered with PopupTracker after it is shown.
     */
    private void showCoverPicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.pw_course_choose_image, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // Outside touches are not passed through; dismissal comes only from the container and
        // button listeners.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(coverView, Gravity.CENTER, 0, 0);
        PopupTracker.getInstance().addPopup(popupWindow);

        ((TextView) view.findViewById(R.id.btnTakePhoto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openCamera();
            }
        });

        ((TextView) view.findViewById(R.id.btnSelectImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openAlbum();
            }
        });

        ((LinearLayout) view.findViewById(R.id.llPreview)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Asks the album for one image cropped to cropAspectX:cropAspectY; the cropped file comes back
     * in the "cutImagePath" extra.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);

        intent.putExtra("crop", true);
        intent.putExtra("setOutputSixe", false);
        intent.putExtra("aspectX", cropAspectX);
        intent.putExtra("aspectY", cropAspectY);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Single-shot camera capture; the builder settings are passed through to JCameraActivity as
     * given.
     */
    private void openCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.setMultiple(false);
        builder.setDisableMode(257);
        JCameraActivity.start4(CreateCourseActivity.this, builder.build(), REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results are used only when the returned JCameraResult has opt mode 1 and at least
        // one image URI; the first URI becomes the cover.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult result = (JCameraResult) data.getParcelableExtra("data");
                if (result != null && result.getOptMode() == 1) {
                    List<Uri> images = result.getImageUris();
                    if (images == null || images.isEmpty()) return;
                    Uri uri = images.get(0);
                    setCoverPath(uri.toString());
                }
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                setCoverPath(data.getStringExtra("cutImagePath"));
            }
        } else if (requestCode == REQUEST_EDIT_INTRODUCE) {
            // Replaces course with the editor's copy so the description row shows the new
            // introduction, and keeps the editor's change flag.
            if (resultCode == RESULT_OK && data != null) {
                course = data.getParcelableExtra("course");
                courseChanged = data.getBooleanExtra("changed", false);
                updateDescription(true);
            }
        } else if (requestCode == REQUEST_RESOURCE_LIB) {
            // A confirmed resource library choice ends this screen and passes the library's data
            // up to the caller.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void setCoverPath(String coverPath) {
        if (StringUtils3.isEmpty(coverPath)) return;

        if (coverPath.startsWith("content://")) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(Uri.parse(coverPath), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                    cursor.moveToFirst();
                    coverPath = cursor.getString(column_index);
                }
                // Cursor is closed whether or not a row was found.
                cursor.close();
            }
        } else if (coverPath.startsWith("file://")) {
            coverPath = coverPath.substring("file://".length());
        }
        this.coverPath = coverPath;
        // Preview loads from the local path and falls back to the placeholder drawable.
        ActivityUtils.loadImage(this, coverPath, coverImage, R.drawable.ic_course_cover_select);
    }

    /**
     * Shows the clear button only while the name has text and refreshes the save button colour,
     * which depends on this field.
     */
    private TextWatcher courseNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                clearCourseNameButton.setVisibility(View.GONE);
            } else {
                clearCourseNameButton.setVisibility(View.VISIBLE);
            }
            updateSaveButton();
        }
    };

    /**
     * Same clear-button handling for the teacher field; it also calls updateSaveButton, though
     * only the name field changes the colour.
     */
    private TextWatcher teacherWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                clearTeacherButton.setVisibility(View.GONE);
            } else {
                clearTeacherButton.setVisibility(View.VISIBLE);
            }
            updateSaveButton();
        }
    };

    /**
     * Same clear-button handling for the class field.
     */
    private TextWatcher clazzWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                clearClazzButton.setVisibility(View.GONE);
            } else {
                clearClazzButton.setVisibility(View.VISIBLE);
            }
            updateSaveButton();
        }
    };

    /**
     * Handles the edit reply. On status 1 it copies the form values into course, and into clazz in
     * edit-info mode, and stores the new cover's local path as imageurl. It updates the Resource
     * in ResourceDao under the current user's uid and clears the ResourceManager2 cache. It then
     * returns course and clazz to the caller. Any other status shows the server message and
     * re-enables the button.
     */
    private void onCreateResult(Result result) {
        if (result.getStatus() == 1) {
            if (mode == MODE_EDIT_COURSE_INFO) {
                // In edit-info mode clazz is written here, so the caller must have passed a clazz
                // extra.
                clazz.name = clazzEdit.getText().toString();
            }
            course.teacherfactor = teacherEdit.getText().toString();
            course.name = courseNameEdit.getText().toString();
            if (!StringUtils3.isEmpty(coverPath)) {
                course.imageurl = coverPath;
            }

            Resource res = (Resource) result.getData();
            if (res != null) {
                res.setOwner(AccountManager.getInstance().getAccount().getUid());
                if (res != null) {
                    new ResourceDao(this).update(res);
                    ResourceManager2.getInstance().clearCache(this);
                }
            }

            Intent intent = new Intent();
            intent.putExtra("course", course);
            intent.putExtra("clazz", clazz);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.showToast(this, result.getMessage());
            toolbar.getRightAction().setEnabled(true);
        }
    }


    /**
     * Right action runs the submit path for the current mode, and any mode other than create,
     * class-course and clone is saved as an edit.
     */
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(View v) {
            if (v == toolbar.getLeftAction()) {
                finish();
            } else if (v == toolbar.getRightAction()) {
                hideKeyboard();
                if (mode == MODE_CREATE_COURSE || mode == MODE_CREATE_CLAZZ_COURSE) {
                    createCourse();
                } else if (mode == MODE_CLONE_COURSE) {
                    cloneCourse();
                } else {
                    saveCourseEdit();
                }
            }
        }

    };

    /**
     * On status 1 it stores the cloned Resource locally, clears the cache, opens
     * CourseQrCodeActivity for it and finishes after 500 ms; otherwise it re-enables the button
     * and shows the message.
     */
    private void onCloneResult(Result result) {
        if (result.getStatus() == 1) {
            Resource res = (Resource) result.getData();
            saveResourceLocally(res);
            ResourceManager2.getInstance().clearCache(this);
            Intent intent = new Intent(this, CourseQrCodeActivity.class);
            intent.putExtra("resource", res);
            startActivity(intent);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Plain courses are stored locally and opened through SortableResourceAdapter, while class
     * courses open the class task screen. In both cases the cache is cleared and the activity
     * finishes after 500 ms.
     */
    private void onCreateClazzResult(Result result) {
        if (result.getStatus() == 1) {
            if (mode == MODE_CREATE_COURSE) {
                Resource resource = (Resource) result.getData();
                saveResourceLocally(resource);
                ResourceManager2.getInstance().clearCache(this);
                SortableResourceAdapter.openResource(this, this, resource);
            } else {
                openClassTask((Clazz) result.getData());
                ResourceManager2.getInstance().clearCache(this);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Saves the clazz and its course to ClazzStore before launching the task screen for them.
     */
    private void openClassTask(Clazz clazz) {
        ClazzStore.saveClazz(this, clazz, clazz.course);
        ClassTaskActivity.startWithClazz(this, clazz, clazz.course, 2);
    }

    /**
     * Wraps the Resource in a HomeResource keyed by the current user's uid, its cataid and key,
     * stamped with the current time and holding the resource as JSON. It inserts it, then notifies
     * ResourceChangeNotifier listeners. res must not be null.
     */
    private void saveResourceLocally(Resource res) {
        HomeResourceDao store = new HomeResourceDao(this);
        HomeResource resource = new HomeResource();
        resource.setUserId(AccountManager.getInstance().getAccount().getUid());
        resource.setUpdateTime(System.currentTimeMillis());
        resource.setCataid(res.getCataid());
        resource.setKey(res.getKey());
        resource.setResourceJson(JsonHelper.getInstance().toJson(res));
        store.insert(resource);
        ResourceChangeNotifier.getInstance().notifyChanged();
    }

    /**
     * Unlike the other parsers, status comes from the "status" key, and "msg" is kept whatever the
     * status; the data is turned into a Resource only when status is 1.
     */
    private Result parseCloneResult(String json) {
        Result result = new Result();
        result.setRawData(json);
        if (StringUtils3.isEmpty(json)) return result;
        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("status");
            String message = object.optString("msg");
            result.setStatus(status);
            result.setMessage(message);

            String dataStr = object.optString("data");
            if (status == 1) {
                result.setData(JsonHelper.getInstance().fromJson(dataStr, Resource.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Status is reduced to 1 or 0, and the message is set only on failure, from "errorMsg". The
     * Resource is parsed from "data" before the status check but attached only on success.
     */
    private Result parseCourseResult(String json) {
        Result result = new Result();
        result.setRawData(json);
        if (StringUtils3.isEmpty(json)) return result;

        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("result");

            Resource res = JsonHelper.getInstance().fromJson(object.optString("data"), Resource.class);
            if (status == 1) {
                result.setStatus(1);
                result.setData(res);
            } else {
                result.setStatus(0);
                result.setMessage(object.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Same shape as parseCreateResult, but on status 1 the "data" string becomes a Resource; on
     * any other status the message comes from "errorMsg".
     */
    private Result parseResourceResult(String json) {
        Result result = new Result();
        result.setRawData(json);
        if (StringUtils3.isEmpty(json)) return result;
        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("result");
            String message = object.optString("msg");
            String dataStr = object.optString("data");
            if (status == 1) {
                result.setStatus(status);
                result.setMessage(message);
                result.setData(JsonHelper.getInstance().fromJson(dataStr, Resource.class));
            } else {
                message = object.optString("errorMsg");
                result.setStatus(status);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
