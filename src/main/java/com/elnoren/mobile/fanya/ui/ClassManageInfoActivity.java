/*
 * Shows one class's invite code and lets the user flip three server-side class flags with three
 * switches, or fetch a shareable QR code. The caller passes class, course and class-detail
 * parcelables, and onCreate closes the screen at once if any is missing. Each switch, and a tap on
 * the top container, starts a DataLoader under its own loader id. completeListener then prepares
 * the Result on the loader's background thread, and ResultLoaderCallbacks routes the finished
 * Result by id on the main thread. A flag in classInfo flips only when the server reports success,
 * which also sets changed so that onBackPressed returns classInfo to the caller.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.aphone.ClazzStore;
import com.elnoren.fanya.aphone.FanyaNavigator;
import com.elnoren.fanya.aphone.view.InviteClassDialog;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackChecker;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassDataCache;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.UnsupportedEncodingException;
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

/**
 * 班级详情
 */
public class ClassManageInfoActivity extends BaseActivity {

    // 重命名班级
    private static final int REQUEST_CODE_RENAME = 65024;
    /**
     * Loader ids that onCreateLoader, completeListener and handleLoadResult use to tell requests
     * apart, so each must stay distinct from the others.
     */
    private static final int LOADER_INVITE_CODE = 65280;
    private static final int LOADER_REVIEW = 65281;
    private static final int LOADER_RETIRE = 65282;
    private static final int LOADER_QR_CODE = 65283;//二维码

    /**
     * Read from the launching intent; clazz is later replaced when editClassName receives a
     * ClassNameEvent.
     */
    private Clazz clazz;
    private Course course;
    // 班级详细信息
    private ClassManageInfo classInfo;

    private Button leftButton;
    private TextView titleView;
    private TextView classNameView;
    private TextView editView;
    private TextView inviteCodeView;
    private ImageView qrCodeImage;
    private SwitchButton allJoinSwitch;//所有人加入
    private SwitchButton lookupSwitch;
    private SwitchButton exitClassSwitch;
    private View waitView;
    private View qrCodeLayout;//二维码布局

    private Button rightButton;
    private TextView topClassNameView;//顶部班级名称
    private TextView topClassQrcodeView;//顶部邀请码
    private View topContainer;

    /**
     * Cached after the first successful fetch, so showQrCode reopens the dialog without sending
     * another request.
     */
    private CourseQrCode qrCode;//二维码
    private InviteClassDialog qrCodeDialog;//分享对话框
    /**
     * Set by any toggle that succeeds; onBackPressed sets a result only when this is true.
     */
    private boolean changed = false;//是否修改过

    /**
     * Runs before onLoadFinished. The QR response is turned into a CourseQrCode here, while every
     * other response only has its status parsed by ClassDataCache, which is why the toggle
     * handlers read nothing but getStatus and getMessage.
     */
    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_QR_CODE) {//请求二维码
                parseQrCodeResult(result);
            } else {
                ClassDataCache.getInstance().parseResultStatus(result);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_info);
        // Swipe-back goes through onBackPressed, so a changed classInfo is still handed back to
        // the caller.
        SwipeBackHelper.get(this).setSwipeBackChecker(new SwipeBackChecker() {

            @Override
            public boolean onSwipeBack() {
                onBackPressed();
                return true;
            }
        });

        // All three extras are required, since fillViews dereferences classInfo.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        bindViews();
        // fillViews must run before bindListeners: calling setChecked on a switch that already has
        // a listener fires onCheckedChanged, which would send toggle requests while the screen is
        // still opening.
        fillViews();
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns false when the intent has no extras or when any of "class", "course" or "classInfo"
     * is missing.
     */
    private boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }
        clazz = extras.getParcelable("class");
        course = extras.getParcelable("course");
        classInfo = extras.getParcelable("classInfo");
        return clazz != null && course != null && classInfo != null;
    }

    private void bindViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleView = (TextView) findViewById(R.id.tvTitle);
        classNameView = (TextView) findViewById(R.id.tvClassName);
        editView = (TextView) findViewById(R.id.tvEdit);//编辑
        inviteCodeView = (TextView) findViewById(R.id.tvQRCode);
        qrCodeImage = (ImageView) findViewById(R.id.ivQRCode);
        allJoinSwitch = (SwitchButton) findViewById(R.id.sbAllJoin);
        lookupSwitch = (SwitchButton) findViewById(R.id.sbLookup);
        exitClassSwitch = (SwitchButton) findViewById(R.id.sbExitClass);
        //网络请求时显示
        waitView = findViewById(R.id.pbWait);
        // Shown when a request starts and hidden again in handleLoadResult for every loader id.
        waitView.setVisibility(View.GONE);
        //二维码
        qrCodeLayout = findViewById(R.id.ll_qr_code);
        qrCodeLayout.setVisibility(View.GONE);
        //顶部班级
        topClassNameView = (TextView) findViewById(R.id.tvTopClassName);//班级名称
        topClassQrcodeView = (TextView) findViewById(R.id.tvClassQrcode);//邀请码
        topContainer = findViewById(R.id.rlTopContainer);//二维码
        // Starts hidden; a click on it is handled by showQrCode.
        topContainer.setVisibility(View.GONE);
    }

    private void fillViews() {
        // Paired with the unregister call in onDestroy, so editClassName gets events only while
        // this activity is alive.
        EventBus.getDefault().register(this);
        titleView.setText(R.string.class_manager_class_info);
        editView.setText(classInfo.getClazzName());
        inviteCodeView.setText(classInfo.getClsInviteCode());//邀请码
        // Each flag is an int where 1 means on; any other value shows the switch as off.
        allJoinSwitch.setChecked(classInfo.getEnableInvitecode() == 1);
        lookupSwitch.setChecked(classInfo.getReview() == 1);
        exitClassSwitch.setChecked(classInfo.getIsretire() == 1);
        rightButton.setVisibility(View.GONE);
        rightButton.setText(R.string.class_manager_activity_report);
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        topClassNameView.setText(classInfo.getClazzName());//班级名称
        topClassQrcodeView.setText(classInfo.getClsInviteCode());//邀请码
    }

    private void bindListeners() {
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        leftButton.setOnClickListener(buttonClickListener);
        rightButton.setOnClickListener(buttonClickListener);
        editView.setOnClickListener(buttonClickListener);
        qrCodeImage.setOnClickListener(buttonClickListener);
        topContainer.setOnClickListener(buttonClickListener);
        // Copies the invite code from classInfo, not the view's text; returning true consumes the
        // long press, so no click follows.
        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                StringUtils3.copyToClipboard(ClassManageInfoActivity.this, classInfo.getClsInviteCode());
                ToastUtil.showToast(ClassManageInfoActivity.this, "邀请码已复制到粘贴板");
                return true;
            }
        });
        // The all-join switch sends a request only when its state differs from the stored flag;
        // the other switches ignore the checked argument. Each request asks the server for the
        // inverse of the flag stored in classInfo, and that flag flips only when the server
        // reports success.
        allJoinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                // Example: the stored flag is 0 and the user turns the switch on, so checked is
                // true, which differs from false, and toggleInviteCode requests enable=1.
                if (checked != (classInfo.getEnableInvitecode() == 1)) {
                    toggleInviteCode();
                }
            }
        });
        lookupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                toggleReview();
            }
        });
        exitClassSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                toggleRetire();
            }
        });
    }

    /**
     * Posts courseId, classId and the inverse of the stored retire flag as UTF-8 multipart fields;
     * for example, a stored isretire of 1 sends retire=0. The catch handles the
     * UnsupportedEncodingException that StringBody declares.
     */
    private void toggleRetire() {
        try {
            waitView.setVisibility(View.VISIBLE);
            // initLoader reuses an existing loader with the same id, so the old one is destroyed
            // first to force a new load with this entity.
            getSupportLoaderManager().destroyLoader(LOADER_RETIRE);
            Bundle args = new Bundle();
            String apiUrl = FanyaApiUrls.getRetireUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            int retire = classInfo.getIsretire() == 0 ? 1 : 0;
            entity.addPart("retire", new StringBody("" + retire, Charset.forName("utf-8")));
            args.putString("apiUrl", apiUrl);
            // The bundle carries only the URL; the body travels inside ResultLoaderCallbacks,
            // which passes it to the DataLoader in onCreateLoader.
            getSupportLoaderManager().initLoader(LOADER_RETIRE, args, new ResultLoaderCallbacks(entity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image bytes on a plain thread, then posts to the ImageView so Glide is called
     * on the main thread, with disk and memory caching off for this request. A failed download is
     * only printed, and the image stays as it was.
     */
    private void loadInviteCodeImage() {
        new Thread() {
            @Override
            public void run() {
                try {
                    final byte[] bytes = Http.readBytes(classInfo.getClsInviteCodeImg());
                    qrCodeImage.post(new Runnable() {
                        @Override
                        public void run() {
                            com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true);
                            Glide.with(ClassManageInfoActivity.this)
                                    .applyDefaultRequestOptions(options)
                                    .load(bytes)
                                    .into(qrCodeImage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Built like toggleRetire, but the inverse of the review flag is sent under the field name
     * isfiled; for example, a stored review of 0 sends isfiled=1.
     */
    private void toggleReview() {
        try {
            waitView.setVisibility(View.VISIBLE);
            getSupportLoaderManager().destroyLoader(LOADER_REVIEW);
            Bundle args = new Bundle();
            String apiUrl = FanyaApiUrls.getReviewUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            int isfiled = classInfo.getReview() == 0 ? 1 : 0;
            entity.addPart("isfiled", new StringBody("" + isfiled, Charset.forName("utf-8")));
            args.putString("apiUrl", apiUrl);
            getSupportLoaderManager().initLoader(LOADER_REVIEW, args, new ResultLoaderCallbacks(entity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends no body: FanyaApiUrls puts the class id and the requested value (the inverse of the
     * stored flag) into the URL. The no-argument callbacks make onCreateLoader build a DataLoader
     * without an entity.
     */
    private void toggleInviteCode() {
        waitView.setVisibility(View.VISIBLE);
        getSupportLoaderManager().destroyLoader(LOADER_INVITE_CODE);
        int enable = classInfo.getEnableInvitecode() == 0 ? 1 : 0;
        String apiUrl = FanyaApiUrls.getEnableInviteCodeUrl(clazz.id, enable);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(LOADER_INVITE_CODE, args, new ResultLoaderCallbacks());
    }

    /**
     * Status 1 here comes from parseQrCodeResult, which also stores the CourseQrCode as data; that
     * object is cached in qrCode and the dialog opens. Any other status toasts the Result's
     * message, such as the one the parser sets when the data array is empty.
     */
    private void handleQrCodeResult(Result result) {
        if (result.getStatus() == 1) {
            if (result != null && result.getData() != null) {
                qrCode = (CourseQrCode) result.getData();
                showQrCodeDialog();
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * On success the stored flag is inverted locally, matching the value toggleRetire asked for,
     * so classInfo agrees with the server without a refetch. On failure only the server's message
     * is shown.
     */
    private void handleRetireResult(Result result) {
        if (result.getStatus() == 1) {
            changed = true;
            classInfo.setIsretire(classInfo.getIsretire() == 0 ? 1 : 0);
            ToastUtil.showToast(ClassManageInfoActivity.this, "设置成功");
        } else {
            ToastUtil.showToast(ClassManageInfoActivity.this, result.getMessage());
        }
    }

    /**
     * Same success and failure handling as handleRetireResult, applied to the review flag.
     */
    private void handleReviewResult(Result result) {
        if (result.getStatus() == 1) {
            changed = true;
            classInfo.setReview(classInfo.getReview() == 0 ? 1 : 0);
            ToastUtil.showToast(ClassManageInfoActivity.this, "设置成功");
        } else {
            ToastUtil.showToast(ClassManageInfoActivity.this, result.getMessage());
        }
    }

    /**
     * Same handling again, for the enable-invite-code flag.
     */
    private void handleInviteCodeResult(Result result) {
        if (result.getStatus() == 1) {
            changed = true;
            classInfo.setEnableInvitecode(classInfo.getEnableInvitecode() == 0 ? 1 : 0);
            ToastUtil.showToast(ClassManageInfoActivity.this, "设置成功");
        } else {
            ToastUtil.showToast(ClassManageInfoActivity.this, result.getMessage());
        }
    }

    /**
     * 在后台线程解析二维码数据
     */
    private void parseQrCodeResult(Result result) {
        // With empty raw data, the Result keeps whatever status the loader gave it. Only the first
        // element of the "data" array becomes a CourseQrCode; a missing or empty array sets status
        // 0 and an error message. A JSON error is only printed, leaving the status unchanged.
        if (StringUtils3.isEmpty(result.getRawData())) return;
        try {
            JSONObject jo = new JSONObject(result.getRawData());
            JSONArray ja = jo.optJSONArray("data");
            if (ja != null && ja.length() > 0) {
                String json = ja.get(0).toString();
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
     * 【提供给别人分享的二维码】，请求二维码
     */
    private void showQrCode() {
        // Once a QR code has been fetched, it is reused. Otherwise the response reaches
        // handleQrCodeResult, which stores it and opens the dialog.
        if (qrCode != null) {
            showQrCodeDialog();
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_QR_CODE);
        Bundle args = new Bundle();
        String apiUrl = ApiUrls.getClassQrCodeUrl(clazz.id);
        args.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(LOADER_QR_CODE, args, new ResultLoaderCallbacks());
    }

    /**
     * 显示【提供给别人分享的二维码】
     */
    private void showQrCodeDialog() {
        // A new dialog is built on the first call and also whenever the current one is still
        // showing. An existing hidden dialog only gets the current clazz and is shown again,
        // keeping its invite info and listener.
        if (qrCodeDialog == null || qrCodeDialog.isShowing()) {
            qrCodeDialog = new InviteClassDialog(this);
            qrCodeDialog.setInviteInfo(qrCode.getInvitecode(), qrCode.getCls2dbcurl());
            qrCodeDialog.setClazz(clazz);
            qrCodeDialog.setCourseName(course.name);
            // The rename action opens CreateClassActivity, and the forward action reloads the
            // course before forwarding.
            qrCodeDialog.setListener(new InviteClassDialog.InviteClassDialogListener() {
                @Override
                public void onRename(String newClassName) {
                    startRename(newClassName);
                }

                @Override
                public void onForward() {
                    shareCourseForward();
                }
            });
            qrCodeDialog.show();
        } else {
            qrCodeDialog.setClazz(clazz);
            qrCodeDialog.show();
        }
    }


    /**
     * Reloads the course by id through ClazzStore. A non-null result replaces the course field and
     * forwards the invite with qrCode, which is already set because the dialog that calls this is
     * built only after qrCode exists. A null course forwards nothing but still hides the wait
     * view.
     */
    private void shareCourseForward() {
        waitView.setVisibility(View.VISIBLE);
        ClazzStore.loadCourse(this, course.id, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null) {
                    ClassManageInfoActivity.this.course = course;
                    ForwardHelper.forwardCourseInvite(ClassManageInfoActivity.this, ClassManageInfoActivity.this.course, qrCode);
                }
                waitView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 开启改名
     */
    private void startRename(String newName) {
        // Passes the course and class under the keys "courseInfo" and "classInfo", plus a rename
        // title, and waits for a result under REQUEST_CODE_RENAME.
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseInfo", course);
        bundle.putParcelable("classInfo", clazz);
        bundle.putString("title", getString(R.string.common_rename));//班级重命名
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_RENAME);
    }

    /**
     * Delivered on the main thread, so views can be touched directly. An event without a class is
     * ignored; otherwise clazz is replaced, the top name updates, and an open share dialog gets
     * the new class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassNameEvent event) {
        Clazz c = event.getClazz();
        if (c == null) {
            return;
        }
        clazz = c;
        topClassNameView.setText(clazz.name);
        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            qrCodeDialog.setClazz(clazz);
        }
    }

    /**
     * Builds the report URL from the class id, the current account's puid and the course id, then
     * opens it through FanyaNavigator with an empty title.
     */
    private void shareClass() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = FanyaApiUrls.getActivityReportUrl(clazz.id, puid, course.id);
        FanyaNavigator.getInstance().openUrl(this, "", 2, url);
    }

    /**
     * Wraps the invite-code image URL in a one-item list and opens the viewer at index 0.
     */
    private void openInviteCodeImage() {//预览二维码
        List<TopicImage> items = new ArrayList<>();
        TopicImage ti = new TopicImage();
        ti.setImgUrl(classInfo.getClsInviteCodeImg());
        items.add(ti);
        TopicImageViewerActivity.startWithItems(ClassManageInfoActivity.this,
                items, 0, false);
    }

    /**
     * Reached from the back key, the left button and swipe-back. Without a successful toggle no
     * result is set, so the caller receives the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (changed) {
            Intent data = new Intent();
            data.putExtra("classInfo", classInfo);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * args must hold the "class", "course" and "classInfo" parcelables, or the activity finishes
     * at once; the result comes back under requestCode.
     */
    public static void start2(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageInfoActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Routes clicks by view id. The edit text and the QR image are registered, but clicks on them
     * do nothing.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.tvEdit || id == R.id.ivQRCode) {
                // 不做处理
            } else if (id == R.id.btnRight) {
                shareClass();
            } else if (id == R.id.rlTopContainer) {//显示二维码
                showQrCode();
            }
        }
    }

    /**
     * One instance per request: the multipart toggles use the entity constructor, while the
     * invite-code and QR requests use the no-argument one and leave entity null.
     */
    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private MultipartEntity entity;

        public ResultLoaderCallbacks() {
        }

        public ResultLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader;
            // Only the invite-code loader is built without a body; every other id is given entity,
            // which is null for the QR request.
            if (id == LOADER_INVITE_CODE) {
                loader = new DataLoader(ClassManageInfoActivity.this, args);
            } else {
                loader = new DataLoader(ClassManageInfoActivity.this, args, entity);
            }
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            handleLoadResult(loader, result);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
        }

        public void handleLoadResult(@NonNull Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying the finished loader frees its id for the next request and keeps this
            // result from being delivered again.
            getSupportLoaderManager().destroyLoader(id);
            waitView.setVisibility(View.GONE);
            if (id == LOADER_INVITE_CODE) {
                handleInviteCodeResult(result);
            } else if (id == LOADER_REVIEW) {
                handleReviewResult(result);
            } else if (id == LOADER_RETIRE) {
                handleRetireResult(result);
            } else if (id == LOADER_QR_CODE) {
                handleQrCodeResult(result);//显示二维码
            }
        }
    }
}
