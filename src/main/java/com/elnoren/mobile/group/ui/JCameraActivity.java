/*
 * Full-screen camera screen that takes photos or records video according to a JCameraConfig, and
 * returns them to the caller as a JCameraResult in the "data" extra. onCreate asks for storage,
 * audio and camera permissions. Only when all three are granted does setUpViews load the config,
 * set up the JCameraView and hide the loading overlay; otherwise a dialog leads to the app
 * settings, and returning from there runs setUpViews again. JCameraView callbacks save bitmaps as
 * JPEG files in the image folder, then finish with a result, open the image editor or cropper, or
 * transcode a recorded video first. Results from the editor, cropper and settings screen come back
 * through onActivityResult, which tells them apart by the three request codes.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.camera.JCameraView;
import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.camera.listener.JCameraListener;
import com.elnoren.core.StringResources;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.email.utils.FileUtils;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.media.transcoder.VideoTranscoder;
import com.elnoren.media.transcoder.format.VideoFormatStrategy;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.util.StoragePaths;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import io.reactivex.functions.Consumer;

public class JCameraActivity extends BaseActivity{

    /**
     * onActivityResult tells the returning screen apart by these request codes, so they must stay
     * distinct.
     */
    private final static int REQEST_CAMERA_EDIT_IMAGE = 0xff00;
    private final static int REQEST_CAMERA_CROP_IMAGE = 0xff01;
    private final static int REQEST_CAMERA_APP_SETTINGS = 0xff02;
    private JCameraView cameraView;
    private JCameraConfig config;
    /**
     * JPEG quality for every saveBitmap call that takes a format; 100 is the top of the 0–100
     * scale.
     */
    private final int quality = 100;
    private final static int DEFAULT_MAX_IMAGE = 9;
    /**
     * 30 seconds in milliseconds, which loadConfig applies when the config's duration is zero.
     */
    private final static int DEFAULT_DURATION = 30 * 1000;
    private View loadingView;
    /**
     * Input files written for the image editor; deleteTempFiles clears this list and deletes the
     * files after the editor returns.
     */
    private List<String> editedPaths = new ArrayList<>();
    /**
     * Output file chosen by ImageStorage.cropImage, read back when the crop request returns.
     */
    private File cropFile = null;
    /**
     * Set to false on the first transcoding progress callback and never reset, so the preview is
     * paused and the overlay shown once per activity instance.
     */
    private boolean isFirstProgress = true;
    /**
     * Running transcoding job, cancelled from onCanceled and onDestroy.
     */
    private Future<Void> transcodeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        setContentView(R.layout.activity_jcamera);
        RxPermissions permissions = new RxPermissions(this);
        permissions
                .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The Boolean is true only when every requested permission is granted.
                        // cameraView and config stay null until setUpViews runs, which is why the
                        // lifecycle methods check cameraView for null.
                        if(aBoolean){
                            //设置视图和绑定事件监听
                            setUpViews();
                        }else{
                            showPermissionDialog(JCameraActivity.this);
                        }
                    }
                });


    }

    /**
     * initCameraView reads config, so loadConfig must run first.
     */
    private void setUpViews() {
        loadConfig();
        initCameraView();
        initLoadingView();
    }

    private void initLoadingView() {
        loadingView = findViewById(R.id.rl_loading);
        loadingView.setVisibility(View.GONE);
    }

    private void initCameraView(){
        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        cameraView.doInitView();

        cameraView.setSaveVideoPath(config.getVideoHome());

        cameraView.setFeatures(config.getStatus());
        cameraView.setCaptureType(config.getCptureType());

        cameraView.setMediaQuality(1600000);//1.6m的码率

        cameraView.setShowMode(REQEST_CAMERA_EDIT_IMAGE,config.getMaxImage());

        cameraView.setDuration(config.getDuration());

        // When the video is going to be compressed, the view is not told to stop; transcodeVideo
        // stops it itself before starting the transcoder.
        cameraView.setShouldStopVideo(!config.isVideoNeedCompress());

        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                // Callbacks can arrive after finish(); returning early keeps a dialog from opening
                // on a closing activity.
                if(isFinishing()){
                    return;
                }
                // runOnUiThread runs the dialog code at once if already on the UI thread, and
                // otherwise posts it there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPermissionDialog(JCameraActivity.this);
                    }
                });
            }

            @Override
            public void AudioPermissionError(String exception) {
                if(isFinishing()){
                    return;
                }
                // An empty message falls back to fixed text so the toast is never blank.
                if (StringUtils3.isEmpty(exception)) {
                    exception = "AudioPermissionError";
                }

                ToastUtil.showToast(JCameraActivity.this, exception);
            }

            @Override
            public void singerOptartionToast() {
                // The toast appears only when the config carries a message for this case.
                if(!StringUtils3.isEmpty(config.getSingleOptMessage())){
                    ToastUtil.showToast(JCameraActivity.this, config.getSingleOptMessage());
                }
            }
        });
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // A null bitmap ends the screen with RESULT_CANCELED.
                if(bitmap == null){
                    finish();
                    cancelAndFinish();
                    return;
                }
                String newImg = config.getImageHome() + newImageFileName();
                Uri uri = Uri.fromFile(new File(newImg));
                // Only a successful write returns the file URI; a failed write cancels, so the
                // caller never gets a path to a file that was not written.
                if (ActivityUtils.saveBitmap(bitmap,newImg, Bitmap.CompressFormat.JPEG, quality)) {
                    List<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    returnResultList(MODE_IMAGE,uris,null);
                } else {
                    cancelAndFinish();
                }
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //分享视频文件之前需要对视频文件进行第一帧缩略图的制作
                //1.制作视频第一帧jpg图片,在本地缓存,不做特殊处理 --> 获取路径path
                //2.获取视频存放到cache中的地址,即是url
                String newImg = config.getImageHome() + newImageFileName();
                // The first frame is written as a JPEG without checking the save result, and its
                // URI is returned as the single image next to the video.
                Uri imageUri = Uri.fromFile(new File(newImg));
                ActivityUtils.saveBitmap(firstFrame,newImg, Bitmap.CompressFormat.JPEG, quality);

                // With compression on, the recording goes through transcodeVideo; otherwise its
                // path is returned unchanged.
                if(config.isVideoNeedCompress()){
                    transcodeVideo(MODE_VIDEO,imageUri,url);
                }else{
                    Uri videoUri = Uri.parse(url);
                    returnSingleResult(MODE_VIDEO,imageUri,videoUri);
                }
            }

            @Override
            public void quit() {
                finish();
            }

            @Override
            public void captureSuccess(List<Uri> uris) {
                // A null or empty list finishes without setResult, so the caller gets Android's
                // default RESULT_CANCELED.
                if(uris == null || uris.isEmpty()){
                    finish();
                }else{
                    returnResultList(MODE_IMAGE,uris,null);
                }
            }

            @Override
            public void editImage(Bitmap data) {
                // Taps in quick succession are ignored, so only one editor is launched.
                if(CommonUtils.isFastClick()){
                    return;
                }
                if (data != null) {
                    // Editor input goes to an "edit" subfolder as img_<timestamp> with no
                    // extension, while the edited output goes straight into the image folder as a
                    // .jpg. The input path is recorded so deleteTempFiles can remove it once the
                    // edit request returns.
                    String tmpDir = config.getImageHome() + "edit" + File.separator;
                    String imgName =  newEditFileName();
                    String path = tmpDir + imgName;
                    ActivityUtils.saveBitmap(data, path);
                    String outPath = config.getImageHome() + newImageFileName();
                    EditImageActivity.start(JCameraActivity.this,0,path,outPath,REQEST_CAMERA_EDIT_IMAGE);
                    editedPaths.add(path);
                }
            }

            @Override
            public void onQuickCapture(Bitmap bitmap) {
                String newImg = config.getImageHome() + newImageFileName();
                Uri imageUri = Uri.fromFile(new File(newImg));
                // If the write fails, nothing else happens: no crop starts and the screen stays
                // open.
                if (ActivityUtils.saveBitmap(bitmap,newImg, Bitmap.CompressFormat.JPEG, quality)) {

                    // A square ratio also passes maxPx as the output width and height; for
                    // example, 1:1 with maxPx 600 crops to 600×600. Other ratios pass only the
                    // aspect. The returned file is kept in cropFile for the crop result.
                    if(config.getCutImageConfig().aspectY == config.getCutImageConfig().aspectX){
                        cropFile = ImageStorage.cropImage(JCameraActivity.this, imageUri.toString(), config.getCutImageConfig().aspectX,config.getCutImageConfig().aspectY,config.getCutImageConfig().maxPx,config.getCutImageConfig().maxPx, REQEST_CAMERA_CROP_IMAGE);
                    }else{
                        cropFile = ImageStorage.cropImage(JCameraActivity.this, imageUri.toString(), config.getCutImageConfig().aspectX,config.getCutImageConfig().aspectY,REQEST_CAMERA_CROP_IMAGE);
                    }
                }
            }
        });
    }

    /**
     * Every branch ends in returnSingleResult, with the transcoded file when it exists and
     * otherwise with the original recording.
     */
    private void transcodeVideo(int mode,Uri imageUri, String url) {
        if(cameraView!=null){
            cameraView.stopVideo();
        }
        // Transcoding is tried only on API 18 and later; older devices return the recording as it
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final String outPath = config.getVideoHome() + newVideoFileName();
            try {
                transcodeTask = VideoTranscoder.getInstance().transcodeVideo(url,
                        outPath,
                        new VideoFormatStrategy(), new VideoTranscoder.Listener() {
                            @Override
                            public void onProgress(double progress) {
                                // The first progress update pauses the preview and shows the
                                // loading overlay.
                                if(isFirstProgress){
                                    cameraView.onPause();
                                    loadingView.setVisibility(View.VISIBLE);
                                    isFirstProgress = false;
                                }

                            }

                            @Override
                            public void onCompleted() {
                                loadingView.setVisibility(View.GONE);

                                File outFile = new File(outPath);
                                // If the output file is missing, the original recording is
                                // returned instead.
                                if(outFile.exists()){
                                    Uri videoUri = Uri.parse(outPath);
                                    returnSingleResult(mode,imageUri,videoUri);
                                }else{
                                    Uri videoUri = Uri.parse(url);
                                    returnSingleResult(mode,imageUri,videoUri);
                                }
                            }

                            @Override
                            public void onCanceled() {
                                transcodeTask.cancel(true);
                            }

                            @Override
                            public void onFailed(Exception e) {
                                // On failure the overlay is hidden and the original recording is
                                // returned.
                                loadingView.setVisibility(View.GONE);
                                Uri videoUri = Uri.parse(url);
                                returnSingleResult(mode,imageUri,videoUri);
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
                // If the transcoder cannot start, the original recording is returned at once.
                returnSingleResult(mode,imageUri,Uri.parse(url));
            }

        } else {
            Uri videoUri = Uri.parse(url);
            returnSingleResult(mode,imageUri,videoUri);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * JCameraResult holds image URIs as a list, so the single image is wrapped in one. The result
     * is set under "data" with RESULT_OK and the screen finishes.
     */
    private void returnSingleResult(int mode,Uri imageUri,Uri videoUri) {
        JCameraResult result = new JCameraResult();
        List<Uri> uris = new ArrayList<>();
        uris.add(imageUri);
        result.setImageUris(uris);
        result.setOptMode(mode);
        result.setVideoUri(videoUri);

        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Works like returnSingleResult but takes a ready list; the callers here pass MODE_IMAGE and
     * no video.
     */
    private void returnResultList(int mode,List<Uri> imageUri,Uri videoUri) {
        JCameraResult result = new JCameraResult();
        result.setImageUris(imageUri);
        result.setOptMode(mode);
        result.setVideoUri(videoUri);

        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The name is the current time to the millisecond (17 digits) plus ".jpg"; two calls in the
     * same millisecond give the same name.
     */
    private String newImageFileName(){
        SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmssSSS");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate)+".jpg";
    }

    /**
     * Same timestamp with an "img_" prefix and no extension, used for editor input files.
     */
    private String newEditFileName(){
        SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmssSSS");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        return "img_"+formatter.format(curDate);
    }

    /**
     * The .mp4 form of the same timestamp, used for transcoder output.
     */
    private String newVideoFileName(){
        SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmssSSS");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate)+".mp4";
    }

    /**
     * Missing or zero config values get defaults: 9 images, 30000 ms, status 259, an empty
     * CutImageConfig, and the images and video_cache folders under StoragePaths.baseDir.
     */
    private void loadConfig() {
        // Reads the "JCameraConfig" parcelable that start4 and start3 store. A missing intent,
        // extras or entry all lead to a new JCameraConfig.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                config = b.getParcelable("JCameraConfig");
            }
        }
        if (config == null) {
            config = new JCameraConfig();
        }

        if(StringUtils3.isEmpty(config.getImageHome())){
            config.setImageHome(StoragePaths.baseDir + File.separator + "images" + File.separator);
        }
        if(StringUtils3.isEmpty(config.getVideoHome())){
            config.setVideoHome(StoragePaths.baseDir + File.separator + "video_cache" + File.separator);
        }
        // Both folders are created if they don't exist, so later saves and the transcoder can
        // write into them.
        File imageFile = new File(config.getImageHome());
        File videoFile = new File(config.getVideoHome());
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        }
        if(config.getMaxImage() == 0){
            config.setMaxImage(DEFAULT_MAX_IMAGE);
        }
        if(config.getDuration() == 0){
            config.setDuration(DEFAULT_DURATION);
        }
        if(config.getStatus() == 0){
            config.setStatus(259);
        }
        if(config.getCutImageConfig() == null){
            config.setCutImageConfig(new JCameraConfig.CutImageConfig());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On API 19 and later, sticky immersive mode hides the status and navigation bars, and a
        // swipe shows them only for a moment. Older versions only hide the status bar. The flags
        // are set again on every onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cameraView is null until permissions are granted and setUpViews has run.
        if(cameraView != null){
            cameraView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(cameraView != null){
            cameraView.onPause();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An edited image is decoded and handed back to the camera view when image_is_edit is true
        // and the saved file exists; the editor's temporary inputs are then deleted. A blank or
        // missing path returns before deleteTempFiles, so those entries wait for a later edit
        // result.
        if(requestCode == REQEST_CAMERA_EDIT_IMAGE){
            if(resultCode == RESULT_OK && data != null){
                String path = data.getStringExtra("save_file_path");
                boolean isEdit = data.getBooleanExtra("image_is_edit", false);
                if (isEdit) {
                    if(StringUtils3.isBlank(path) || !new File(path).exists()){
                        return;
                    }
                    Bitmap mBitmap = decodeBitmap(path);
                    if(mBitmap != null && cameraView != null){
                        cameraView.setBitmap(mBitmap,true);
                    }
                }
            }
            deleteTempFiles();
        }else if(requestCode == REQEST_CAMERA_CROP_IMAGE){
            // The cropped image is returned only for an OK result with data and a known crop file;
            // otherwise the camera stays open.
            if(resultCode == RESULT_OK){
                if(data != null && cropFile != null){
                    List<Uri> uris = new ArrayList<>();
                    uris.add(Uri.fromFile(cropFile));
                    returnResultList(MODE_IMAGE,uris,null);
                }
            }
        }else if(requestCode == REQEST_CAMERA_APP_SETTINGS){
            // Returning from the settings screen rebuilds the views, whatever the result code,
            // without a new permission request.
            setUpViews();
        }
    }

    private Bitmap decodeBitmap(String filePath) {
        BitmapFactory.Options op = new BitmapFactory.Options();

        // RGB_565 uses 2 bytes per pixel instead of 4, halving the decoded image's memory at the
        // cost of alpha.
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        op.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, op);
    }

    private void showPermissionDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(R.string.camera_no_pression_title);
        dialog.setMessage(R.string.camera_no_pression_message);
        // The settings button uses startActivityForResult, so coming back triggers setUpViews;
        // cancel calls onBackPressed, which closes the screen.
        dialog.setPositiveButton(R.string.camera_no_pression_open_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(activity);
            }
        }).setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    private void openAppSettings(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's details page in the system settings, where the permissions can be
        // granted.
        Uri uri = Uri.fromParts("package", StringResources.getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQEST_CAMERA_APP_SETTINGS);
    }

    /**
     * Stores config under the key loadConfig reads and starts the screen for a result. On
     * RESULT_OK, the caller's onActivityResult receives a JCameraResult under "data". A null
     * activity does nothing.
     */
    public static void  start4(Activity activity, JCameraConfig config, int reqeustCode){
        if(activity == null){
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("JCameraConfig",config);
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent,reqeustCode);
    }

    /**
     * Fragment form of start4; the result is delivered to the fragment.
     */
    public static void start3(Fragment fragment, JCameraConfig config, int requestCode) {
        if(fragment == null){
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("JCameraConfig",config);
        Intent intent = new Intent(fragment.getContext(), JCameraActivity.class);
        intent.putExtras(args);
        fragment.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onDestroy() {
        // Cancels a transcoding job that is still running when the screen is destroyed.
        if (transcodeTask != null) {
            transcodeTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Copies and clears the entries on the calling thread, then deletes the files on a worker thread.
     */
    private void deleteTempFiles(){
        // The copy keeps the worker thread's list apart from editedPaths, which the UI thread may
        // add to again in the meantime.
        final List<String> paths = new ArrayList<>(editedPaths);
        editedPaths.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths){
                    FileUtils.deleteFile(path);
                }
            }
        }).start();
    }

    /**
     * optMode values stored in JCameraResult; this class sets MODE_IMAGE for photos and crops and
     * MODE_VIDEO for recordings.
     */
    public static final int MODE_EDIT = 0;
    public static final int MODE_IMAGE = 1;
    public static final int MODE_VIDEO = 2;
}
