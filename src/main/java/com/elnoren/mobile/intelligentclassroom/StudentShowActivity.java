/*
 * Starts a student's screen push: on each resume it requests camera and audio permission, and when
 * both are granted it asks the system once for screen-capture consent. The consent result is kept
 * in resultCode and resultData, whose initial 0 and null mean that no consent has been requested
 * yet. When consent arrives, the activity either passes it with the push parameters to
 * ScreenPushManager or, without overlay permission, sends the user to the overlay settings. It
 * finishes after any consent result.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.util.OverlayPermissionUtil;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class StudentShowActivity extends BaseActivity {

    private static final int REQUEST_SCREEN_CAPTURE_CODE = 0x4037;

    public static final String EXTRA_PUSH_PARAMS = "push_params";

    private static final int SCREEN_CAPTURE_REQUEST = 0x03ea;

    private static final int REQUEST_PERMISSIONS = 1;

    private int resultCode;

    private Intent resultData;

    private PushParams pushParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        loadPushParams();
    }

    private void loadPushParams() {
        Intent intent = getIntent();
        // Null when the extra is absent; it is forwarded unchanged to ScreenPushManager.
        pushParams = intent.getParcelableExtra(EXTRA_PUSH_PARAMS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestPermissions();
    }

    private void requestPermissions() {
        String[] ps = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // A new list is made on every resume; results collect in the order they are delivered.
        List<Boolean> list = new ArrayList<>(2);
        new RxPermissions(this).requestEach(ps).subscribe(permission -> {
            onPermissionResult(list, permission);
        });
    }

    private void onPermissionResult(List<Boolean> list, Permission permission) throws Exception {
        list.add(permission.granted);
        // The check waits until both permission results are in, then clears the list.
        if (list.size() == 2) {
            boolean allResult = true;
            for (Boolean item : list) {
                allResult &= item;
            }
            if (allResult) {
                // Consent is requested only while no result has been recorded, so a later resume
                // does not prompt again.
                if (resultCode == 0 && resultData == null) {
                    startScreenCapture();
                }
            } else {
                // On denial, the toast names each permission that was denied (camera first, then audio).
                if (!list.get(1)) {
                    // Index 1 holds the second result delivered and index 0 the first, and the
                    // toasts are shown in that order.
                    ToastUtil.showToast(this, R.string.public_permission_record_audio);
                }
                if (!list.get(0)) {
                    ToastUtil.showToast(this, R.string.public_permission_camera);
                }
            }
            list.clear();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScreenCapture() {
        if (resultCode == 0 && resultData == null) {
            // MediaProjection requires API 21, so older devices return without any prompt.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            MediaProjectionManager mgr = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mgr != null) {
                startActivityForResult(mgr.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCREEN_CAPTURE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK is stored as resultCode, which makes the pair non-default and blocks
                // further prompts.
                this.resultCode = resultCode;
                this.resultData = data;
                launchShareService();
            } else {
                // A refused prompt records -1 and null and closes the activity.
                this.resultCode = -1;
                this.resultData = null;
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resultData = null;
        resultCode = 0;
    }

    private void launchShareService() {
        // Both branches finish: with overlay permission the push starts, and without it the user
        // is sent to grant the permission and must start again.
        if (OverlayPermissionUtil.canDrawOverlays(this)) {
            ScreenPushManager.getInstance(this).start(this, resultData, resultCode, pushParams);
            finish();
        } else {
            MessageBox.show(this, R.string.public_permission_tip_allow_system_alert_window);
            OverlayPermissionUtil.requestPermission(this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            finish();
        }
    }
}
