/*
 * Opens a file passed in by a VIEW intent, shows its name and preview, and lets the user save it
 * to a cloud directory, upload it, open it in another app, or share it. A file URI is used
 * directly, and a content URI is first copied into a temp folder. Storage permission must be
 * granted before showFile sets filePath and file, which every later action reads. Saving goes
 * through login, the directory picker, then CloudFileSaver or an UploadTask2 with a progress
 * panel. Sharing fetches a token, checks the file's CRC with the server through two loaders, and
 * forwards the remote file or offers the upload list.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.arch.lifecycle.Observer;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.util.BackgroundExecutor;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.CloudDiskIconUtil;
import com.elnoren.mobile.clouddisk.CloudDiskPicker;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.clouddisk.StreamUtils;
import com.elnoren.mobile.clouddisk.UploadTask2;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.upload.CloudFileSaver;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.util.StoragePaths;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherCloudSaveActivity extends BaseActivity implements View.OnClickListener {

    private CToolbar toolbar;
    private View contentView;
    private ImageView thumbnailImage;
    private ImageView iconImage;
    private TextView nameText;
    private TextView saveButton;
    private TextView openButton;

    /**
     * Overlay shown while a loader request is in flight; onLoadResult hides it again.
     */
    private View loadingView;
    /**
     * Upload panel holding the uploading, success and fail layouts, which uploadListener switches.
     */
    private View uploadView;
    private ProgressBar progressBar;
    private TextView closeButton;
    private TextView progressText;
    private View uploadingLayout;
    private View successLayout;
    private View failLayout;
    private TextView failReloadText;
    private TextView uploadText;


    /**
     * Request code for UploadListActivity; onActivityResult matches on it.
     */
    private static final int REQUEST_SELECT_FILE = 0x5802;
    /**
     * Message code that UiHandler handles by opening the directory picker.
     */
    private static final int MSG_AUTO_UPLOAD = 0x5904;
    /**
     * Loader ids. Both the background parser and the UI-thread callback switch on them to route a
     * Result.
     */
    private static final int LOADER_TOKEN = 0x5905;
    private static final int LOADER_UPLOAD_CHECK = 0x5906;

    /**
     * Set only by showFile, so they stay null until permission has been granted and showFile has
     * run.
     */
    private String filePath;
    private File file;

    /**
     * Upload token from the token loader. Once set it is kept, so later share taps skip the token
     * request; it is also passed to CloudFileSaver.
     */
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_cloud_save);
        getIntent();
        // Views must exist before handleLaunchIntent, because the permission result may call
        // showFile, which writes into them.
        initViews();
        handleLaunchIntent();
    }

    /**
     * 处理打开文件
     */
    private void handleLaunchIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only ACTION_VIEW launches carry a file to show; any other launch leaves the screen
        // without a file.
        if (!StringUtils3.isEqual(action, Intent.ACTION_VIEW)) return;
        Uri uri = getIntent().getData();
        if (uri == null) return;
        String scheme = uri.getScheme();
        if (StringUtils3.isEqual(scheme, ContentResolver.SCHEME_FILE)) {
            String path = uri.getPath();
            requestStoragePermission(path);
        } else if (StringUtils3.isEqual(scheme, ContentResolver.SCHEME_CONTENT)) {
            try {
                String tempFile = copyUriToTemp(uri);
                if (!StringUtils3.isBlank(tempFile)) {
                    requestStoragePermission(tempFile);
                }
            } catch (Exception e) {
                // A failed copy is only logged; no permission is requested and no file is shown.
                e.printStackTrace();
            }
        }
    }

    private String copyUriToTemp(Uri uri) throws Exception {
        // Queries the provider only to learn the display name, which becomes the temp file's name.
        Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
        String path;
        try {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            // 只取文件名，防止名称中的路径跳出临时目录
            path = new File(returnCursor.getString(nameIndex)).getName();
        } finally {
            returnCursor.close();
        }
        InputStream in = getContentResolver().openInputStream(uri);
        // Temp copies go under StoragePaths.baseDir/cloud/temp, which is created on demand.
        File destDir = new File(StoragePaths.baseDir + "/cloud/temp/");
        if (!destDir.exists()) destDir.mkdirs();
        File destFile = new File(destDir, path);
        if (destFile.exists()) {// 文件名重复时，删除旧文件
            destFile.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destFile);
            // Copies the whole stream into the temp file. Both streams are closed quietly even if
            // the copy throws, and the exception still reaches handleLaunchIntent.
            IOUtils.copy(in, out);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
        return destFile.getAbsolutePath();
    }

    @SuppressLint("CheckResult")
    private void requestStoragePermission(final String file) {
        RxPermissions phonePermission = new RxPermissions(this);
        // requestEach emits a Permission for the single requested permission, and that result
        // decides between showing the file and closing.
        phonePermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> onPermissionResult(file, permission));
    }

    private void onPermissionResult(String file, Permission permission) throws Exception {
        if (permission.granted) {
            showFile(file);
        } else {
            MessageBox.show(this, R.string.public_permission_external_storage_failed);
            // Finishing here means showFile never runs for this launch.
            finish();
        }
    }


    private void showFile(String file) {
        this.filePath = file;
        this.file = new File(filePath);
        if (this.file != null && this.file.exists()) {
            String fileName = this.file.getName();
            toolbar.getTitleView().setText(fileName);
            nameText.setText(fileName);
            String type = FileSizeFormatter.getFileType(this.file.getAbsolutePath());
            if (StringUtils3.isEqual(type, FileSizeFormatter.getVideoType(type))) {// 视频文件
                thumbnailImage.setVisibility(View.VISIBLE);
                iconImage.setVisibility(View.GONE);
                // Videos get a decoded frame: a micro-kind thumbnail cropped to 200 by 200, with
                // the intermediate bitmap recycled because of OPTIONS_RECYCLE_INPUT.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(this.file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                thumbnail = ThumbnailUtils.extractThumbnail(thumbnail,
                        200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                thumbnailImage.setImageBitmap(thumbnail);
            } else if (StringUtils3.isEqual(type, FileSizeFormatter.getImageType(type))) {// 图片文件
                // Images load from the file itself into the icon view; other types get a static
                // icon from CloudDiskIconUtil.
                thumbnailImage.setVisibility(View.GONE);
                iconImage.setVisibility(View.VISIBLE);
                ActivityUtils.loadImage(this, this.file.getAbsolutePath(), iconImage);
            } else {
                int resId = CloudDiskIconUtil.getIconRes(this, this.file);
                thumbnailImage.setVisibility(View.GONE);
                iconImage.setVisibility(View.VISIBLE);
                iconImage.setImageResource(resId);
            }
            // The open button is offered only when the type matches the openable-type check.
            if (StringUtils3.isEqual(type, FileSizeFormatter.getOpenableType(this.file.getAbsolutePath()))) {//可用三方程序打开的文件
                openButton.setVisibility(View.VISIBLE);
            } else {
                openButton.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarListener);

        contentView = findViewById(R.id.ll_content);
        thumbnailImage = (ImageView) findViewById(R.id.iv_image);
        iconImage = (ImageView) findViewById(R.id.iv_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        saveButton = (TextView) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        // The toolbar's right action is the share entry, and toolbarListener handles its clicks.
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        openButton = (TextView) findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        uploadView = findViewById(R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        progressBar = (ProgressBar) uploadView.findViewById(R.id.progress_bar);
        closeButton = (TextView) uploadView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        progressText = (TextView) uploadView.findViewById(R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(R.id.rl_upload);
        successLayout = uploadView.findViewById(R.id.rl_upload_success);
        failLayout = uploadView.findViewById(R.id.rl_upload_fail);
        failReloadText = uploadView.findViewById(R.id.tv_fail_reload);
        // The failure text is set once here; onUploadComplete only toggles the fail layout.
        failReloadText.setText("上传失败");
        uploadText = uploadView.findViewById(R.id.tv_upload);

        // Starts enabled; only a successful upload switches it to the saved state.
        setSaveButtonState(true);
    }

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                // Sharing requires login, after which requestUploadCheck runs the token and CRC
                // check chain.
                LoginHelper.checkLogin(OtherCloudSaveActivity.this, new LoginHelper.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        requestUploadCheck();
                    }
                });
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            // Saving also requires login before the directory picker opens.
            LoginHelper.checkLogin(this, new LoginHelper.LoginCallback() {
                @Override
                public void onLoggedIn() {
                    chooseCloudDirectory();
                }
            });
        } else if (id == R.id.btn_open) {
            openFileWithApp();
        } else if (id == R.id.btn_close) {
            cancelUpload();
        }
    }

    private void showNeedUploadDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.prompt));
        dialog.setMessage(getString(R.string.transfer_need_upload_file));
        dialog.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Opens the upload list with this file; its result comes back through
                // onActivityResult to be forwarded.
                openUploadList();
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.btn_no), null);
        dialog.show();
    }

    private void fetchToken() {
        loadingView.setVisibility(View.VISIBLE);
        // initLoader reuses an existing loader with the same id, so the old one is destroyed first
        // to force a new request with fresh arguments.
        getLoaderManager().destroyLoader(LOADER_TOKEN);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getUploadTokenUrl());
        getLoaderManager().initLoader(LOADER_TOKEN, args, new LoaderCallbackImpl());
    }

    private void requestUploadCheck() {
        // The check URL needs a token, so one is fetched first. onTokenResult calls back here once
        // it arrives.
        if (StringUtils3.isEmpty(token)) {
            fetchToken();
            return;
        }
        // The CRC of the local file identifies it to the server; if reading fails, an empty CRC is
        // sent.
        String crc = computeFileCrc();
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_UPLOAD_CHECK);
        Bundle args = new Bundle();
        // The check URL combines the account puid, the CRC and the token.
        args.putString("apiUrl", ApiUrls.getCheckFileUrl(AccountManager.getInstance().getAccount().getPuid(), crc, token));
        getLoaderManager().initLoader(LOADER_UPLOAD_CHECK, args, new LoaderCallbackImpl());
    }

    /**
     * 打开文件传输列表
     */
    private void openUploadList() {
        Intent intent = new Intent(this, UploadListActivity.class);
        ArrayList<ImportFileInfo> selectFile = new ArrayList<ImportFileInfo>();
        // Passes this file as the only selection, together with mode 0 and folder "0".
        selectFile.add(new ImportFileInfo(filePath));
        Bundle b = new Bundle();
        b.putSerializable("selectFile", selectFile);
        b.putInt("mode", 0);
        b.putString("folderId", "0");
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_SELECT_FILE);
    }

    private String computeFileCrc() {
        String crc = "";
        try {
            // Any read error is logged and leaves crc empty, so the method returns an empty string
            // rather than throwing.
            FileInputStream fis = new FileInputStream(file);
            crc = StreamUtils.computeCrc(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils3.isEmpty(crc)) {
            return crc;
        }
        return "";
    }

    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Opens the same directory picker the save button uses.
            if (msg.what == MSG_AUTO_UPLOAD) {
                chooseCloudDirectory();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the upload panel is visible, back cancels the upload and hides the panel instead
        // of leaving the activity.
        if (uploadView != null && uploadView.getVisibility() == View.VISIBLE) {
            cancelUpload();
            uploadView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void cancelUpload() {
        // Before startUpload has created a task there is nothing to cancel, and the panel is left
        // as it is.
        if (uploadTask != null) {
            uploadTask.onCancelled();
            uploadView.setVisibility(View.GONE);
        }
    }

    /**
     * 用第三方应用打开文件
     */
    private void openFileWithApp() {
        String name = file.getName();
        // The extension is the text after the last dot: "report.pdf" gives "pdf". A name with no
        // dot gives lastIndexOf -1, so the whole name is used.
        String fileType = name.substring(name.lastIndexOf(".") + 1);
        CloudDiskIconUtil.openFile(this, file.getAbsolutePath(), fileType);
    }

    private void startUpload() {
        if (file != null) {
            // Uploads into the resource chosen in the picker, so cloudFile must already be set by
            // chooseCloudDirectory.
            String resid = cloudFile.getResid();
            uploadTask = new UploadTask2(file, resid, this);
            uploadTask.setListener(uploadListener);
            // Started with no arguments; the file and target came in through the constructor.
            uploadTask.execute(new String[0]);
        }
    }


    private UploadTask2 uploadTask;
    private UploadTask2.UploadTaskListener uploadListener = new UploadTask2.UploadTaskListener() {
        @Override
        public void onUploadStart() {
            uploadView.setVisibility(View.VISIBLE);
            uploadingLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            progressBar.setProgress(0);
            progressText.setText("");
        }

        @Override
        public void onUploadComplete(Result result) {
            // Results that arrive after the activity has started finishing are ignored, so no
            // views are touched.
            if (isFinishing()) {
                return;
            }
            String rawData = result.getRawData();
            // An empty response leaves the panel in its uploading state.
            if (StringUtils3.isBlank(rawData)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(rawData);
                // The server reports success in "result" and any error text in "msg".
                final boolean movedStatus = json.optBoolean("result");
                final String msg = json.optString("msg");
                if (movedStatus) {
                    uploadingLayout.setVisibility(View.GONE);
                    failLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                    // Success is shown for one second, then the panel hides; the save button
                    // switches to its saved state at once.
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    setSaveButtonState(false);
                } else {
                    // On failure the fail layout shows for one second, then the panel hides and
                    // the server's message is toasted.
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                            ToastUtil.showToast(OtherCloudSaveActivity.this, msg);
                        }
                    }, 1000);
                    successLayout.setVisibility(View.GONE);
                    failLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUploadProgress(int current, int total) {
            progressBar.setMax(total);
            progressBar.setProgress(current);
            // The percentage is truncated: 512 of 1024 gives 0.5 and "50%", and 1023 of 1024 gives
            // 99. The 1.0 factor keeps the division in floating point.
            double tmp = 1.0 * current / total;
            int ratio = (int) (tmp * 100);
            progressText.setText(ratio + "%");
            // At 100 the close button is hidden and the label switches from uploading to
            // transcoding text; below 100 both are restored.
            if (ratio == 100) {
                closeButton.setVisibility(View.GONE);
                uploadText.setText("正在转码");
            } else {
                closeButton.setVisibility(View.VISIBLE);
                uploadText.setText("正在上传");
            }
        }
    };

    /**
     * 设置保存按钮状态
     */
    private void setSaveButtonState(boolean enabled) {
        // Enabled shows the save-to-cloud text and style; disabled marks the file as already saved
        // and blocks further taps.
        saveButton.setEnabled(enabled);
        if (enabled) {
            saveButton.setText(getString(R.string.save_to_cloud));
            saveButton.setBackgroundResource(R.drawable.cloud_file_btn_save);
        } else {
            saveButton.setText("已保存到云盘");
            saveButton.setBackgroundResource(R.drawable.cloud_file_btn_saved);
        }
    }

    private void chooseCloudDirectory() {
        // The picker returns the chosen entry and a second result. chosenFile is stored in
        // cloudFile before dispatch because both save paths read it from there.
        CloudDiskPicker.pick(this, new CloudDiskPicker.CloudDiskPickListener() {
            @Override
            public void onPicked(CloudDiskFile1 chosenFile, CloudDiskFile1 result) {
                cloudFile = chosenFile;
                onDirectoryChosen(chosenFile, result);
            }
        });
    }

    private void onDirectoryChosen(CloudDiskFile1 chosenFile, CloudDiskFile1 file) {
        // With no second result, the chosen entry decides: group files go through UploadTask2 and
        // others through CloudFileSaver. When a second result exists, it decides in the same way.
        if (file == null) {
            if (!CloudDiskHelper.isGroupFile(chosenFile)) {
                saveToCloud();
            } else {
                startUpload();
            }
        } else {
            if (CloudDiskHelper.isGroupFile(file)) {
                startUpload();
            } else {
                saveToCloud();
            }
        }
    }

    // 保存到云盘
    private void saveToCloud() {
        // Runs CloudFileSaver on BackgroundExecutor. The observer toasts success for status 1 and
        // failure for any other status.
        BackgroundExecutor.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                ImportFileInfo importFileInfo = new ImportFileInfo(filePath);
                CloudFileSaver.getInstance().save(
                        OtherCloudSaveActivity.this, token, importFileInfo, cloudFile,
                        new Observer<Result>() {
                            @Override
                            public void onChanged(@Nullable Result result) {
                                showSaveResult(result);
                            }

                            public void showSaveResult(@Nullable Result result) {
                                if (result.getStatus() == 1) {
                                    ToastUtil.showToast(OtherCloudSaveActivity.this, "保存成功");
                                } else {
                                    ToastUtil.showToast(OtherCloudSaveActivity.this, "保存失败");
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Target picked in chooseCloudDirectory; startUpload and saveToCloud read it.
     */
    private CloudDiskFile1 cloudFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the upload list with data is handled; its "data" extra
        // holds the cloud files.
        if (requestCode == REQUEST_SELECT_FILE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<CloudDiskFile1> cloudDiskFiles = data.getParcelableArrayListExtra("data");
            handleSelectedFiles(cloudDiskFiles);
        }
    }

    /**
     * 处理选择的文件列表
     */
    private void handleSelectedFiles(ArrayList<CloudDiskFile1> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        // Only the first file is forwarded.
        CloudDiskFile1 remoteFile = files.get(0);
        try {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);
            // When the file has an objectId, parentPath must hold it as JSON. For example,
            // objectId "a1" with an empty parentPath becomes {"objectId":"a1"}, and a parentPath
            // that already contains "objectId" is kept.
            if (!StringUtils3.isEmpty(remoteFile.getObjectId())) {
                String parentPath = remoteFile.getParentPath();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("objectId", remoteFile.getObjectId());
                if (StringUtils3.isEmpty(parentPath)) {
                    // 将节点信息存入即可。
                    remoteFile.setParentPath(jsonObject.toString());
                } else {
                    if (!parentPath.contains("objectId")) {
                        remoteFile.setParentPath(jsonObject.toString());
                    }
                }
            }
            sourceData.setCloudDiskFile(remoteFile);
            sourceData.setUser(AccountManager.getInstance().getAccount());
            ForwardHelper.forward(this, sourceData);
        } catch (JSONException e) {
            // A JSON error skips the forward entirely.
            e.printStackTrace();
        }
    }

    private void onUploadCheckResult(Result result) {
        // Status 1 is set by parseUploadCheck when the server already holds this file, which is
        // then forwarded at once. Otherwise the user is asked to upload it first.
        if (result.getStatus() == 1) {
            CloudDiskFile1 file = (CloudDiskFile1) result.getData();
            ArrayList<CloudDiskFile1> list = new ArrayList<>();
            list.add(file);
            handleSelectedFiles(list);
        } else {
            showNeedUploadDialog();
        }
    }

    private void onTokenResult(Result result) {
        if (result.getStatus() == 1) {
            // Caches the token, then re-enters requestUploadCheck, which now skips the token
            // request.
            token = (String) result.getData();
            requestUploadCheck();
        } else {
            ToastUtil.showToast(this, "token验证出错");
        }
    }

    /**
     * Called through onCompleteInBackground; turns the raw JSON into the Result status and data
     * that the UI-thread callback reads afterwards.
     */
    private class LoaderCompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(android.content.Context context, int id, Result result) {
            switch (id) {
                case LOADER_TOKEN:
                    parseTokenResponse(result);
                    break;
                case LOADER_UPLOAD_CHECK:
                    parseUploadCheck(result);
                    break;
            }
        }
    }

    private void parseUploadCheck(Result result) {
        String rawData = result.getRawData();
        // An empty response leaves the Result's status untouched.
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(rawData);
            boolean uploadStatus = json.optBoolean("result");
            // Status 1 needs both a true result and a non-empty crc. The file entry combines the
            // server's objectId and crc with the local file's name and size and the current puid.
            if (uploadStatus) {
                String objectId = json.optString("objectId");
                String crc = json.optString("crc");
                if (StringUtils3.isEmpty(crc)) {
                    result.setStatus(0);
                } else {
                    result.setStatus(1);
                    CloudDiskFile1 file = new CloudDiskFile1();
                    file.setObjectId(objectId);
                    JSONObject parentJson = new JSONObject();
                    parentJson.put("objectId", objectId);
                    file.setParentPath(parentJson.toString());
                    file.setPuid(AccountManager.getInstance().getAccount().getPuid());
                    file.setSize("" + this.file.length());
                    file.setIsfile(true);
                    file.setCrc(crc);
                    file.setName(this.file.getName());
                    result.setData(file);
                }
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseTokenResponse(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(rawData);
            boolean uploadStatus = json.optBoolean("result");
            if (uploadStatus) {
                // The token is read from "_token". A false result gives status 0, and
                // onTokenResult then shows an error toast.
                final String token = json.optString("_token");
                result.setStatus(1);
                result.setData(token);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class LoaderCallbackImpl implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object dataObj) {
            onLoadResult(loader, (Result) dataObj);
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Every loader is a DataLoader given the args bundle holding apiUrl, with parsing done
            // by LoaderCompleteListener.
            DataLoader loader = new DataLoader(OtherCloudSaveActivity.this, args);
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }

        public void onLoadResult(Loader loader, Result result) {
            loadingView.setVisibility(View.GONE);
            // Destroyed after delivery so a later request with the same id creates a fresh loader
            // instead of replaying this result.
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_TOKEN:
                    onTokenResult(result);
                    break;
                case LOADER_UPLOAD_CHECK:
                    onUploadCheckResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }
}
