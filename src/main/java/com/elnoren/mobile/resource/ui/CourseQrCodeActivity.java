/*
 * Shows a course invite QR code and invite code in one of two modes, chosen by the "from" extra.
 * With FROM_CLASS, the class, course and a ready-made CourseQrCode come from the intent and are
 * drawn at once. Otherwise the course comes from a Resource, an optional class is parsed from its
 * JSON content, and the QR data is fetched by a DataLoader. That loader's background listener
 * turns the first element of the "data" array into a CourseQrCode. renderQrCode downloads the
 * image bytes on a plain thread and posts them to the main-thread handler, where Glide draws them.
 */
package com.elnoren.mobile.resource.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.event.ClazzCreatedEvent;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSharer;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程邀请二维码
 */

public class CourseQrCodeActivity extends BaseActivity {

    /**
     * Used both to destroy and to re-init the QR load, and checked again in both loader callbacks.
     */
    private static final int QR_LOADER_ID = 0x7090;

    private Button leftButton;
    private Button rightButton;
    private Button finishButton;
    private TextView titleView;
    private TextView inviteCodeView;
    private RelativeLayout containerLayout;
    private ImageView qrCodeView;
    private View loadingView;
    private TextView createTipView;
    private TextView classNameView;
    private TextView editNameView;
    private View editNameLayout;
    /**
     * Created along with the activity on the main thread, so Runnables posted from the download
     * thread run on the UI thread.
     */
    private Handler handler = new Handler();

    private Course course;
    private Clazz clazz;
    private CourseQrCode qrCode;
    private Resource resource;
    private int from = FROM_OTHER;  //0、其它，1、 创建班级
    /**
     * Defaults to -1 when the extra is absent, so only an explicit OPEN_MODE_TASK opens the class
     * task screen after finishing.
     */
    private int openMode;
    public static final int FROM_OTHER = 0;
    public static final int FROM_CLASS = 1;
    public static final int OPEN_MODE_TASK = 0x7777;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_qr_code);

        Intent intent = getIntent();
        if(intent!=null){
            resource = intent.getParcelableExtra("resource");
            from = intent.getIntExtra("from",FROM_OTHER);
            openMode = intent.getIntExtra("openMode",-1);
            // Only FROM_CLASS reads the class, QR code and course extras; the other mode gets
            // these from the resource and the network.
            if(from == FROM_CLASS){
                clazz = intent.getParcelableExtra("classInfo");
                qrCode = intent.getParcelableExtra("ClassQRCode");
                course = intent.getParcelableExtra("courseInfo");
            }
        }

        // In the other mode the course is the resource's contents, and the class comes only from
        // non-blank resource content.
        if(from!=FROM_CLASS && resource!=null && !StringUtils3.isBlank(resource.getContent())){
            course = (Course) resource.getContents();
            parseResourceContent();
        }
        // Finishing here, before bindViews, avoids touching a null course, for example when
        // FROM_CLASS arrives without "courseInfo".
        if(course == null){
            finish();
            return;
        }
        bindViews();
        refreshUi();
    }

    /**
     * For example, content {"clazzName":"X","clazzId":"12"} gives a class named X with id 12.
     * Without a clazzId, clazz stays null and the class name views remain hidden. Parse errors are
     * logged and ignored.
     */
    private void parseResourceContent() {
        String content = resource.getContent();
        if (StringUtils3.isEmpty(content)) return;
        try {
            JSONObject jsonObject = new JSONObject(content);
            String clazzName = jsonObject.optString("clazzName");
            String clazzId = jsonObject.optString("clazzId");
            if(StringUtils3.isEmpty(clazzId)) return;
            Clazz clazz = new Clazz();
            clazz.name = clazzName;
            clazz.id = clazzId;
            this.clazz = clazz;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading view stays up until handleLoadResult hides it. Destroying first makes initLoader
     * start a new request instead of reusing a previous loader.
     */
    private void loadInviteInfo(){
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(QR_LOADER_ID);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl",ApiUrls.getCourseQrCodeUrl(course.id));
        getLoaderManager().initLoader(QR_LOADER_ID,bundle,new QrCodeLoaderCallbacks());
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(clickListener);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.VISIBLE);
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(clickListener);
        inviteCodeView = (TextView) findViewById(R.id.tv_invite_code);
        inviteCodeView.setOnClickListener(clickListener);
        qrCodeView = (ImageView) findViewById(R.id.ivQRCode);
        loadingView = findViewById(R.id.loading);
        createTipView = (TextView) findViewById(R.id.tvCreateTip);
        classNameView = findViewById(R.id.tvClassName);
        editNameView = findViewById(R.id.tvEditName);
        editNameView.setOnClickListener(clickListener);
        classNameView.setVisibility(View.GONE);
        editNameView.setVisibility(View.GONE);
        editNameLayout = findViewById(R.id.rl_edit_class_name);
        // The rename row is hidden in FROM_CLASS mode, and the class name views start hidden until
        // refreshUi finds a known class.
        if(from == FROM_CLASS){
            editNameLayout.setVisibility(View.GONE);
        }else{
            editNameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In FROM_CLASS mode the passed-in code is drawn, and the share button is shown only if that
     * code exists. Otherwise the code is loaded from the network and the share button waits for
     * handleQrResult.
     */
    private void refreshUi(){
        if(from == FROM_CLASS){
            if(clazz!=null){
                titleView.setText(clazz.name);
            }
            if(qrCode!=null){
                renderQrCode();
                rightButton.setVisibility(View.VISIBLE);
            }else{
                rightButton.setVisibility(View.GONE);
            }
            if (clazz != null) {
                titleView.setText(clazz.name);
            }
            createTipView.setText(R.string.create_class_success);
            if (clazz != null) {
                editNameView.setText(clazz.name);
                classNameView.setVisibility(View.VISIBLE);
                editNameView.setVisibility(View.VISIBLE);
            }
        }else{
            titleView.setText(course.name);
            loadInviteInfo();
            if (clazz != null) {
                editNameView.setText(clazz.name);
                classNameView.setVisibility(View.VISIBLE);
                editNameView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openClassTask() {
         // Passes the class id, the course id and the literal 2.
         ClassTaskActivity.startWithIdsNewTask(CourseQrCodeActivity.this, clazz.id, course.id, 2);
    }

    /**
     * Appends the class to the course's class list only when that list already has entries; a null
     * or empty list is left as it is.
     */
    private void startClassTaskActivity(){
        Intent intent = new Intent(this, ClassTaskActivity.class);
        intent.putExtra("clazz", clazz);
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            course.clazzList.add(clazz);
        }
        intent.putExtra("course", course);
        startActivity(intent);
    }

    /**
     * Opens CreateClassActivity with the rename title; its result is read in onActivityResult
     * under REQUEST_EDIT_CLASS_NAME.
     */
    private void startEditClassName(Clazz clazz) {
        Intent intent = new Intent(CourseQrCodeActivity.this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseInfo", course);
        bundle.putParcelable("classInfo", clazz);
        bundle.putString("title", getString(R.string.common_rename));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_CLASS_NAME);
    }

    private void copyInviteCode(){
        // Copies whatever invite code text is currently shown, so it is empty until a code has
        // been rendered.
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(inviteCodeView.getText().toString());
        ToastUtil.showToast(CourseQrCodeActivity.this, R.string.copy_tip);
    }

    private void forwardResource(){
        // Closes right after starting the share, without waiting for it to complete.
        new ResourceSharer().share(this,this, resource);
        finish();
    }

    private void shareQrCode() {
        // Sharing does nothing until a QR code has been received or passed in.
        if (qrCode == null) return;
        ForwardHelper.forwardCourseInvite(this, course, qrCode);
    }

    private static final int REQUEST_EDIT_CLASS_NAME = 0xff00;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful rename that returns a "clazz" extra replaces the stored class and
        // updates both the title and the class name text.
        if (requestCode == REQUEST_EDIT_CLASS_NAME && resultCode == RESULT_OK) {
            if (data != null) {
                Clazz clazz = data.getParcelableExtra("clazz");
                if (clazz != null) {
                    this.clazz = clazz;
                    editNameView.setText(clazz.name);
                    titleView.setText(clazz.name);
                }
            }
        }
    }

    /**
     * If the result is null or has no data, the share button is hidden and any previous qrCode is
     * kept.
     */
    private void handleQrResult(Result result){
        if(result == null || result.getData() == null){
            rightButton.setVisibility(View.GONE);
            return;
        }
        qrCode = (CourseQrCode) result.getData();
        renderQrCode();
        rightButton.setVisibility(View.VISIBLE);
    }

    private void renderQrCode(){
        // The network read runs off the main thread. isFinishing is checked before the download
        // and again before Glide runs, so a closing screen skips both. Download errors are logged
        // and leave the image empty.
        new Thread(){
            @Override
            public void run() {
                if(isFinishing()) return;
                try {
                    final byte[] data = Http.readBytes(qrCode.getCls2dbcurl());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(isFinishing()) return;
                            // Turns off both the disk cache and the memory cache, so the
                            // downloaded bytes are decoded fresh each time.
                            com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true);
                            Glide.with(CourseQrCodeActivity.this)
                                    .applyDefaultRequestOptions(options)
                                    .load(data)
                                    .into(qrCodeView);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // The invite code is set straight away on the calling thread, separately from the image
        // download.
        String inviteCode = qrCode.getInvitecode();
        inviteCodeView.setText(inviteCode);
    }

    /**
     * Runs in the background before onLoadFinished. {"data":[{...}]} sets status 1 with the first
     * element as data, while an empty or missing array sets status 0 and an error message. Blank
     * raw data or bad JSON leaves the result untouched.
     */
    private void parseQrResult(Result result) {
        String content = result.getRawData();
        if(StringUtils3.isBlank(content)){
            return;
        }

        try{
            JSONObject jsonObject = new JSONObject(content);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                CourseQrCode code = JsonHelper.getInstance().fromJson(jsonArray.get(0).toString(), CourseQrCode.class);
                result.setStatus(1);
                result.setData(code);
            }else{
                result.setStatus(0);
                result.setMessage("获取课程二维码出错");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private class QrCodeCompleteListener implements DataLoader.OnCompleteListener{
        @Override
        public void onCompleteInBackground(int loaderId, Result result) {
            // Parses the response only for the QR loader's id.
            if(loaderId == QR_LOADER_ID){
                parseQrResult(result);
            }
        }
    }

    private class QrCodeLoaderCallbacks implements LoaderManager.LoaderCallbacks{
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(CourseQrCodeActivity.this,args);
            loader.setOnCompleteListener(new QrCodeCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader,(Result)data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Destroying the loader stops a redelivery of the same result. The loading view is
            // hidden before the result is checked.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case QR_LOADER_ID:
                    handleQrResult(result);
                    break;
            }
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.btnLeft) onBackPressed();
            else if (viewId == R.id.btnRight) {
                shareQrCode();
            } else if (viewId == R.id.btn_finish) {
                // In FROM_CLASS mode, the event carries the current class, including any rename,
                // before the screen opens the task view or finishes.
                if(from == FROM_CLASS){
                    EventBus.getDefault().post(new ClazzCreatedEvent(clazz));
                    if (openMode == OPEN_MODE_TASK) {
                        openClassTask();
                    } else {
                        finish();
                    }
                }else {
                    forwardResource();
                }
            } else if (viewId == R.id.tv_invite_code) {
                copyInviteCode();
            } else if (viewId == R.id.tvEditName) {
                startEditClassName(clazz);
            }
        }
    };

}
