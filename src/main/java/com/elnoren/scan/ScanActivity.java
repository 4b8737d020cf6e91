/*
 * Runs a live camera barcode scanner and returns the decoded text to the caller as "SCAN_RESULT"
 * in a RESULT_OK intent. The scan views are inflated into contentLayout only once camera
 * permission is granted, so every view field stays null until initScanViews runs; onResume and
 * onPause null-check readerView for that reason. Two more ways in are each shown only when
 * ScanOptions enables them: typing an ISBN in InputIsbnActivity, and picking a gallery image that
 * is decoded on a background thread. Touches on the finder view drive zoom through drag, pinch and
 * taps, while a zoom slider fades in and out. Denied permissions lead to rationale snackbars or
 * the app settings screen, and coming back from settings asks again.
 */
package com.elnoren.scan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.scan.widget.FinderView;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

public class ScanActivity extends AppCompatActivity {
    private static final String TAG = ScanActivity.class.getSimpleName();

    public static final String OPTIONS_KEY = "options";
    public static final String INPUT_RESULT_KEY = "inputResult";

    /**
     * Distinct request codes let onActivityResult tell the ISBN screen, the image picker and the
     * two settings round trips apart.
     */
    private static final int REQUEST_PICK_IMAGE = 0x5c01;
    private static final int REQUEST_INPUT_ISBN = 0x5c02;
    private static final int REQUEST_SETTINGS_CAMERA = 0x5c03;
    private static final int REQUEST_SETTINGS_STORAGE = 0x5c04;

    /**
     * Codes routed in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0x6001;
    private static final int REQUEST_STORAGE_PERMISSION = 0x6002;

    /**
     * Created during construction on the UI thread, so runnables posted from the image-decode
     * thread run on the UI thread. Its pending posts are cleared in onDestroy.
     */
    private Handler mainHandler = new Handler();

    /**
     * Assigned in onCreate before initScanViews reads isInput() and isChoose().
     */
    private ScanOptions scanOptions;

    private ViewGroup contentLayout; // content_view_layout容器
    private View toolbar;
    private TextView backView;
    private QRCodeReaderView readerView;
    private FinderView finderView;
    private TextView inputOptionView;
    private TextView chooseOptionView;
    private View loadingView;
    private View zoomControl;
    private AppCompatSeekBar zoomSeekBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置系统窗口属性
        if (Build.VERSION.SDK_INT >= 23) {
            // 布局延伸至状态栏及导航栏区域
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            // 隐藏状态栏
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
            // 导航栏设置为透明色
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        WindowUtils.applyStatusBarColor(this, Color.TRANSPARENT);

        // 设置根视图，开始扫描视图初始化工作
        setContentView(R.layout.cscan_activity_scan);

        // 初始化scanOptions
        ScanOptions options = getIntent().getParcelableExtra(OPTIONS_KEY);
        // With no options extra, the builder's defaults are used.
        if(options != null) {
            scanOptions = options;
        } else {
            // 传入空参构建即可，使用缺省参数
            scanOptions = new ScanOptions.Builder().build();
        }

        contentLayout = findViewById(R.id.content_view_layout);

        // 检查相机权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // If permission is already held, the views are built now; otherwise they are built
            // from onRequestPermissionsResult once the grant arrives.
            initScanViews();
        } else {
            // 请求相机权限
            requestCameraPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the settings screen returns, the permission is requested again. The outcome
        // comes back through onRequestPermissionsResult.
        if (requestCode == REQUEST_SETTINGS_CAMERA) {
            requestCameraPermission();
        } else if (requestCode == REQUEST_SETTINGS_STORAGE) {
            requestStoragePermission();
        } else if (requestCode == REQUEST_INPUT_ISBN) {
            // A cancelled or empty return from the ISBN screen leaves the scanner running.
            if (resultCode == RESULT_OK && data != null) {
                String code = data.getStringExtra(InputIsbnActivity.ISBN_KEY);
                if (code != null) {
                    Intent intent = new Intent();
                    // Uses the same key as a camera scan. INPUT_RESULT_KEY = true lets the caller
                    // tell a typed code from a scanned one.
                    intent.putExtra("SCAN_RESULT", code);
                    intent.putExtra(INPUT_RESULT_KEY, true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            // data.getData() is the content Uri of the picked image.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                decodeImageUri(data.getData());
            }
        }
    }

    private void requestCameraPermission() {
        // The rationale flag is true after an earlier denial that did not block further prompts.
        // In that case an indefinite snackbar asks first and its OK fires the request; otherwise
        // the system prompt is shown directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.CAMERA)) {
            Snackbar.make(contentLayout, R.string.cscan_request_permission_rationale_camera,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(ScanActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Same two-way flow as requestCameraPermission, for reading external storage.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Snackbar.make(contentLayout, R.string.cscan_request_permission_rationale_read_external_storage,
                    Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(ScanActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_STORAGE_PERMISSION);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Acts only on a single result for the expected permission. Any other shape, such as
            // empty arrays, is ignored and nothing is shown.
            if (grantResults.length == 1 &&
                    Objects.equals(permissions[0], Manifest.permission.CAMERA)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initScanViews();
                } else {
                    // After a denial, a rationale that can still be shown means asking again.
                    // Otherwise further prompts are blocked, so a snackbar offers the app settings
                    // screen instead; its return is handled under REQUEST_SETTINGS_CAMERA.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.CAMERA)) {
                        requestCameraPermission();
                    } else {
                        Snackbar.make(contentLayout, R.string.cscan_request_permission_setting_camera,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.cscan_settings,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openAppSettings(REQUEST_SETTINGS_CAMERA);
                                    }
                                }).show();
                    }
                }
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length == 1 &&
                    Objects.equals(permissions[0], Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant resumes the pick that asked for this permission.
                    pickImageFromGallery();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestStoragePermission();
                    } else {
                        // Same settings fallback as for the camera, returning under
                        // REQUEST_SETTINGS_STORAGE.
                        Snackbar.make(contentLayout, R.string.cscan_request_permission_setting_read_external_storage,
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.cscan_settings,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                openAppSettings(REQUEST_SETTINGS_STORAGE);
                                            }
                                        }).show();
                    }
                }
            }
        }
    }

    /**
     * Opens this app's system details page. The request code tells onActivityResult which
     * permission to request again on return.
     */
    private void openAppSettings(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
    }

    // 绑定views的点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_left) {
                onBackPressed();
            } else if (id == R.id.tv_option) {
                openInputIsbn();
            } else if (id == R.id.tv_option2) {
                pickImageFromGallery();
            }
        }
    };

    /**
     * attachToRoot is true, so inflate returns contentLayout itself and the lookups below search
     * the freshly attached views.
     */
    private void initScanViews() {
        View content = getLayoutInflater()
                .inflate(R.layout.cscan_scan_content_view, contentLayout, true);

        toolbar = content.findViewById(R.id.toolbar);
        // The window is laid out under the status bar (flags set in onCreate), so the toolbar is
        // padded down by the status bar's height.
        int top = WindowUtils.getStatusBarHeight(this);
        toolbar.setPadding(toolbar.getPaddingStart(), top,
                toolbar.getPaddingEnd(), toolbar.getPaddingBottom());
        backView = content.findViewById(R.id.tv_left);
        backView.setOnClickListener(clickListener);

        readerView = content.findViewById(R.id.reader_view);

        finderView = content.findViewById(R.id.finder_view);
        finderView.setOnTouchListener(touchListener);
        // The finder view shares the reader's camera manager, so the zoom code can read and set
        // zoom on the same open camera.
        finderView.setCameraManager(readerView.getCameraManager());
        finderView.setOnZoomChangedListener(zoomListener);
        // Called after every layout pass, so the zoom control follows the finder view's size and
        // frame position.
        finderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateZoomControlPosition();
                    }
                }
        );

        zoomControl = content.findViewById(R.id.view_zoom_control);
        // Starts hidden; showZoomControl and hideZoomControlDelayed toggle it on touches and
        // slider drags.
        zoomControl.setVisibility(View.INVISIBLE);
        zoomSeekBar = content.findViewById(R.id.sb_zoom);
        zoomSeekBar.setOnSeekBarChangeListener(zoomSeekBarListener);

        inputOptionView = content.findViewById(R.id.tv_option);
        inputOptionView.setOnClickListener(clickListener);
        // Each option view is removed entirely when ScanOptions disables it.
        if (!scanOptions.isInput()) {
            inputOptionView.setVisibility(View.GONE);
        }
        chooseOptionView = content.findViewById(R.id.tv_option2);
        chooseOptionView.setOnClickListener(clickListener);
        if (!scanOptions.isChoose()) {
            chooseOptionView.setVisibility(View.GONE);
        }
        loadingView = content.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        // configureDecoder starts the camera, so it needs readerView set. The gesture detectors
        // read zoomSeekBar, so they are created after it exists.
        configureDecoder();
        setupGestureDetectors(this);
    }

    // 重新定位zoomControl的位置，使其宽度与取景框高度一致并位于取景框右侧
    private void updateZoomControlPosition() {
        // The framing rect is computed from the finder view's full size. Example: a frame with top
        // 400, right 900 and height 600 gives the control width 600.
        Rect rect = new Rect(0, 0, finderView.getWidth(), finderView.getHeight());
        Rect rect2 = finderView.computeFramingRect(rect);

        // 测量zoomControl高度
        zoomControl.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredHeight = zoomControl.getMeasuredHeight();

        // 重新设置zoomControl宽度
        // Set only on a change: setLayoutParams asks for another layout pass, which would call
        // back here on every frame.
        ViewGroup.LayoutParams params = zoomControl.getLayoutParams();
        if (params.width != rect2.height()) {
            params.width = rect2.height();
            zoomControl.setLayoutParams(params);
        }

        // 设置zoomControl坐标
        zoomControl.setTranslationX(rect2.right - params.width / 2 +
                WindowUtils.dpToPx(this, 16));
        // With top 400 and width 600, the Y offset is 400 + 300 - h/2. This centres the control's
        // height on the frame's vertical middle (700). Both halves use integer division.
        zoomControl.setTranslationY(rect2.top + params.width / 2 - measuredHeight / 2);
    }

    /**
     * The decoder accepts only the formats returned by OrientationListener.getDecodeFormats(),
     * passed as the POSSIBLE_FORMATS hint.
     */
    private void configureDecoder() {
        Map<DecodeHintType, Object> hints = new HashMap<>();
        Vector possibleFormats = new Vector<>();
        possibleFormats.addAll(OrientationListener.getDecodeFormats());
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
        readerView.setDecodeHints(hints);

        // 自动对焦间隔
        readerView.setAutofocusInterval(2 * 1000);

        // 开启二维码解码
        readerView.setQRDecodingEnabled(true);

        // Every preview frame is also forwarded to finderView through previewCallback.
        readerView.setPreviewCallback(previewCallback);

        // 设置二维码监听
        readerView.setOnQRCodeReadListener(qrCodeListener);

        // The camera starts last, after hints, listeners and callbacks are in place.
        readerView.startCamera();
    }

    private SeekBar.OnSeekBarChangeListener zoomSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                // Records whether the latest progress change came from the user. Changes made in
                // code by zoomListener pass fromUser = false, so they neither re-apply zoom nor
                // schedule a hide.
                boolean userChanged;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    userChanged = fromUser;
                    if (fromUser) {
                        showZoomControl();
                        // Only user drags push the slider value back to the camera. This avoids a
                        // loop with zoomListener, which sets progress from the camera's zoom.
                        finderView.applyZoom(progress, true);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Schedules the fade-out only after a drag that actually moved the slider.
                    if (userChanged) {
                        hideZoomControlDelayed();
                    }
                }
            };

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // Both views are null until camera permission has led to initScanViews.
            if (finderView != null && readerView != null) {
                finderView.updatePreviewFrame(bytes, readerView.getPreviewWidth(), readerView.getPreviewHeight());
            }
        }
    };

    private ZoomListener zoomListener = new ZoomListener() {
        @Override
        public void onZoomChanged(int zoom, int max) {
            // Max is set before progress because SeekBar clamps progress to the current max. With
            // the old max still in place, a new zoom of 40 against an old max of 30 would show as
            // 30.
            zoomSeekBar.setMax(max);
            zoomSeekBar.setProgress(zoom);
        }
    };

    private QRCodeReaderView.OnQRCodeReadListener qrCodeListener = new QRCodeReaderView.OnQRCodeReadListener() {
        @Override
        public void onQRCodeRead(String text, PointF[] points) {
            // The first code decoded from the camera ends the screen with its text.
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN shows the zoom control, and UP or CANCEL starts its 2-second hide timer.
            // One-finger events go to the tap and drag detector first. Anything it does not
            // consume, including every multi-finger event, goes to the pinch detector.
            if (v.equals(finderView)) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    showZoomControl();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP ||
                        event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    hideZoomControlDelayed();
                }
                boolean consume = false;
                if (event.getPointerCount() == 1) {
                    consume = gestureDetector.onTouchEvent(event);
                }
                if (!consume) {
                    consume = scaleGestureDetector.onTouchEvent(event);
                }

                return consume;
            }
            return false;
        }
    };

    /**
     * Separate from mainHandler, so clearing it here cancels only pending hides and never drops
     * decode results posted by decodeImageUri.
     */
    private Handler animationHandler = new Handler();

    private void showZoomControl() {
        // Cancels any pending hide. The fade-in runs only if the control is not already visible,
        // so repeated touches do not restart it.
        animationHandler.removeCallbacksAndMessages(null);
        if (zoomControl.getVisibility() != View.VISIBLE) {
            zoomControl.startAnimation(
                    AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            zoomControl.setVisibility(View.VISIBLE);
        }
    }

    private void hideZoomControlDelayed() {
        // Each call cancels the previous timer, so the control fades out 2 seconds after the last
        // interaction rather than the first.
        animationHandler.removeCallbacksAndMessages(null);
        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // No fade runs once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                zoomControl.startAnimation(
                        AnimationUtils.loadAnimation(ScanActivity.this,
                                android.R.anim.fade_out));
                zoomControl.setVisibility(View.INVISIBLE);
            }
        }, 2000L);
    }

    // 手势检测器
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    private void setupGestureDetectors(Context context) {
        // 使用数组保存滑动状态，以便在匿名类中修改
        final float[] scrollState = {0, 0};
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // 按下时同步相机当前的缩放
                syncZoomFromCamera();

                scrollState[0] = zoomSeekBar.getWidth();
                scrollState[1] = e.getY();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (finderView != null) {
                    return finderView.handleSingleTap(e);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (finderView != null) {
                    return finderView.handleDoubleTap(e);
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 调整缩放
                if (scrollState[0] > 0) {
                    // Example: width 600 and a finger moving 30 px up gives delta -30 and scalar
                    // 0.05, which raises zoom by 5% of max. Moves under 1% (6 px here) are skipped
                    // without updating slot 1, so small moves add up until they cross the
                    // threshold.
                    float delta = e2.getY() - scrollState[1];
                    float scalar = -delta / scrollState[0];
                    if (Math.abs(scalar) >= 0.01f) {
                        adjustCameraZoom(scalar);
                        scrollState[1] = e2.getY();
                        return true;
                    }
                }
                return false;
            }
        });

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (finderView != null) {
                    // Pinch handling is left entirely to the finder view.
                    return finderView.handleScale(detector);
                }
                return false;
            }
        });
    }

    /**
     * Pushes the open camera's current zoom into the finder view. Any failure while reaching the
     * camera is printed and ignored.
     */
    private void syncZoomFromCamera() {
        com.google.zxing.client.android.camera.open.OpenCamera cameraObj = null;
        try {
            com.google.zxing.client.android.camera.CameraManager cameraManager = finderView.getCameraManager();
            if (cameraManager != null) {
                cameraObj = cameraManager.getOpenCamera();
            }
            if (cameraObj != null) {
                Camera.Parameters parameters = cameraObj.getCamera().getParameters();
                if (parameters != null) {
                    int zoom = parameters.getZoom();
                    finderView.setZoom(zoom);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 按比例调整相机缩放，由滑动手势触发
     *
     * @param percent 相对最大缩放值的增量比例，大于1时忽略
     */
    private void adjustCameraZoom(float percent) {
        // 比例大于1时直接丢弃
        if (percent > 1) {
            return;
        }
        com.google.zxing.client.android.camera.open.OpenCamera cameraObj = null;
        try {
            com.google.zxing.client.android.camera.CameraManager cameraManager = finderView.getCameraManager();
            if (cameraManager != null) {
                cameraObj = cameraManager.getOpenCamera();
            }
            if (cameraObj != null) {
                Camera.Parameters parameters = cameraObj.getCamera().getParameters();
                if (parameters != null) {
                    int maxZoom = parameters.getMaxZoom();
                    if (maxZoom > 0) {
                        // The fraction of maxZoom is cast toward zero and added to the current
                        // zoom. Example: maxZoom 60, percent -0.05 and current zoom 2 give -3 + 2
                        // = -1, which is clamped to 0. Values below -1 are not filtered but end up
                        // clamped the same way.
                        int zoom = (int) (maxZoom * percent) + parameters.getZoom();
                        // 限制在有效范围内
                        if (zoom < 0) {
                            zoom = 0;
                        }
                        if (zoom > maxZoom) {
                            zoom = maxZoom;
                        }
                        finderView.setZoom(zoom);
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The typed code comes back in onActivityResult under REQUEST_INPUT_ISBN.
     */
    private void openInputIsbn() {
        Intent intent = new Intent(this, InputIsbnActivity.class);
        startActivityForResult(intent, REQUEST_INPUT_ISBN);
    }

    private void pickImageFromGallery() {
        // Without read access it asks first. When the grant arrives, onRequestPermissionsResult
        // calls this method again to open the picker.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            requestStoragePermission();
        }
    }

    private void decodeImageUri(final Uri uri) {
        if (uri == null) {
            return;
        }

        // 暂停解码
        readerView.setQRDecodingEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loading the bitmap and decoding run off the UI thread. Any exception,
                    // including one from loading, is reported as a null result.
                    final Result result = ImageDecoder.decode(WindowUtils.toBitmap(appContext, uri));
                    // isFinishing is checked before posting and again on the UI thread, because
                    // the activity may close while the decode runs.
                    if (!isFinishing()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                onScanResult(result);
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (!isFinishing()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                onScanResult(null);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void onScanResult(final Result result) {
        loadingView.setVisibility(View.GONE);
        // A null result shows a notice whose OK re-enables live decoding. A hit returns its text
        // like a camera scan.
        if (result == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.cscan_tip)
                    .setMessage(R.string.cscan_empty_result)
                    .setPositiveButton(R.string.cscan_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            readerView.setQRDecodingEnabled(true);
                        }
                    }).create();
            alertDialog.show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // readerView is null until permission has been granted.
        if (readerView != null) {
            readerView.resumeCamera();
        }
    }

    @Override
    protected void onPause() {
        if (readerView != null) {
            // The camera is stopped before super.onPause.
            readerView.stopCamera();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops decode results still waiting in the queue, so they never reach a destroyed
        // activity.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
