/*
 * Hosts a single web viewer fragment built from intent extras and ties it to the device. Sensor
 * orientation, volume keys, a reload broadcast and activity results become events or calls on that
 * fragment. Back navigation is layered: the page's history comes first, then either a double-press
 * app exit or the fragment's exit hook and popup dismissal. Several activity results finish this
 * screen and pass their data to the caller, so stacked viewers can unwind together. The broadcast
 * receiver and orientation listener are set up in onCreate and released in onDestroy.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.ValueCallback;

import com.elnoren.core.DanmakuFragment;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackChecker;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebAppViewerHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BackKeyHandler;
import com.elnoren.mobile.webapp.jsprotocal.BackKeyHandlerHost;
import com.elnoren.video.util.Logger;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WebAppViewerActivity extends BaseActivity implements BackKeyHandlerHost {

    /**
     * Viewer settings from the launching intent; stays null when neither the parcelable extra nor
     * a non-empty url was supplied, and then no fragment is created.
     */
    protected WebViewerParams params;
    private WebAppViewerHelper helper;
    private WebAppViewerFragment fragment;

    /**
     * Back presses counted toward the double-press exit; reset to 0 on exit, or by the timer 2000
     * ms after a first press.
     */
    private int backPressCount;
    /**
     * Replaced on each first press, because a cancelled Timer cannot schedule again.
     */
    private Timer exitTimer = new Timer();
    private Handler handler = new Handler();
    /**
     * Broadcast action that makes FragmentReloadReceiver reload the current page.
     */
    public static final String mapActivityAction = "com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity";


    public WebAppViewerHelper getHelper() {
        return helper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        // Swipe-to-close is vetoed by swipeBackCallback while the page can still go back.
        SwipeBackHelper.get(this).setSwipeBackChecker(swipeBackCallback);
        helper = new WebAppViewerHelper(this);
        // Must exist before registerActionReceiver runs at the end of onCreate, which registers
        // this instance.
        receiver = new FragmentReloadReceiver();
        // The system auto-rotate setting is read once here, so later changes to it are not seen by
        // notifyOrientationChanged.
        autoRotateEnabled = isAutoRotateEnabled();
        params = getIntent().getParcelableExtra("webViewerParams");
        // Fallback for callers that pass plain extras; an empty or missing url leaves params null.
        if (params == null) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String extras = getIntent().getStringExtra("extras");
                String title = getIntent().getStringExtra("title");
                params = new WebViewerParams();
                params.setUrl(url);
                params.setTitle(title);
                params.setExtras(extras);
                params.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
            }
        }
        orientationListener = new OrientationListener(this);

        // The listener is only enabled when the device has a sensor that can report orientation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
        // Without params no fragment is added and fragment stays null.
        if (params != null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        registerActionReceiver();
    }

    @Override
    public void onSwipeToCloseBefore() {
        if (helper.isShowing()) {
            helper.dismiss();
        }
    }

    /**
     * Sends the current orientation code to the page as CLIENT_ORIENTATION_EVENT, for example
     * {"orientation":3}; skipped when system auto-rotate was off at creation.
     */
    private void notifyOrientationChanged() {
        if (!autoRotateEnabled) {
            return;
        }
        if (fragment != null) {
            fragment.notifyWebEvent("CLIENT_ORIENTATION_EVENT", buildOrientationJson(requestedOrientation));
        }
    }

    /**
     * Maps the code kept by OrientationListener to a screen orientation: 0 portrait, 1 landscape,
     * 2 reverse portrait, 3 reverse landscape; any other value leaves the orientation unchanged.
     */
    private void applyRequestedOrientation() {
        switch (requestedOrientation) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;

            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;

            default:
                break;
        }

    }

    private String buildOrientationJson(int requestedOrientation) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("orientation", requestedOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }

    /**
     * Reads the system auto-rotate switch, where 1 means on; a missing setting counts as off.
     */
    private boolean isAutoRotateEnabled() {
        try {
            return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hook for subclasses to supply a different fragment for the same params.
     */
    protected WebAppViewerFragment createFragment() {
        return WebAppViewerFragment.newInstance(params);
    }

    @Override
    public void onBackPressed() {
        // hideSoftInput needs a view, so a throwaway one is used when nothing has focus.
        View curView = getCurrentFocus();
        if (curView == null) {
            curView = new View(this);
        }
        // 回退时，隐藏输入法.
        ActivityUtils.hideSoftInput(this, curView);

        // Page history comes first: while the web view can go back, the press only navigates back
        // within it.
        if (fragment != null && !fragment.isFinishing() && fragment.canGoBack()) {
            fragment.onBackPressed();
            return;
        }
        // With systemBtnCanBack set to 1 the back key never closes this screen; it only drives the
        // double-press app exit.
        if (params != null && params.getSystemBtnCanBack() == 1) {
            handleExitPress();
        } else {
            // Otherwise the fragment gets its exit hook, then an open helper popup is closed
            // instead of leaving; only with no popup does the default back close the screen.
            if (fragment != null && !fragment.isFinishing()) {
                fragment.onBackExit();
            }
            if (helper.isShowing()) {
                helper.dismiss();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The first press shows the exit hint and arms a 2000 ms reset; a second press inside that
     * window exits the whole app through the application object. Example: presses at 0 ms and 1500
     * ms exit, while presses at 0 ms and 2500 ms only show the hint twice.
     */
    private void handleExitPress() {
        backPressCount++;
        if (backPressCount >= 2) {
            ((DanmakuFragment) getApplication()).exitApp();
            backPressCount = 0;
        } else {
            ToastUtil.showToast(this, R.string.hint_app_exit);
            exitTimer.cancel();
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        }
    }

    @Override
    public void finish() {
        if (helper != null && helper.isShowing()) {
            helper.dismiss();
        }
        // The fragment can veto closing through canFinish; the helper popup is dismissed before
        // that check either way.
        if (fragment == null || fragment.canFinish()) {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from a nested viewer. A level above 0 is decremented and returned so each viewer
        // in a stack finishes in turn: level 2 here finishes this screen with 1, the parent then
        // finishes with 0, and the next one stays open since 0 is neither above 0 nor -1.
        if (requestCode == 20565) {
            if (data != null) {
                int level = data.getIntExtra("level", -1);
                if (level != -1) {
                    if (level > 0) {
                        data.putExtra("level", --level);
                        this.setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } else {
                    // Without a level, a value extra is forwarded to the page as
                    // CLIENT_WEB_EXTRAINFO, and goBack also closes this screen, passing the same
                    // data up.
                    String extra = data.getStringExtra("value");
                    if (extra != null && fragment != null) {
                        fragment.notifyWebEvent("CLIENT_WEB_EXTRAINFO", extra);
                    }
                    Boolean goBack = data.getBooleanExtra("goBack", false);
                    if (goBack) {
                        this.setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            }
        } else if (requestCode == 34928) {
            // This result closes the screen and forwards its data to the caller whatever the
            // result code.
            this.setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == 12) {
            // File chooser result for the page's upload request; nothing is done when no upload is
            // pending.
            ValueCallback<Uri> callback = fragment.getWebChromeClient().getUploadMessage();
            if (callback == null) {
                return;
            }
            // The callback receives exactly one value, null on cancel, and is then cleared so the
            // next chooser starts fresh.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                }
                // 文件选择器返回的 data 为 null 时，使用保存的文件路径.
                if (uri == null && data == null) {
                    // Only a result with no data at all falls back to the captured file; data
                    // without a Uri passes null to the callback.
                    String path = fragment.getWebChromeClient().getCaptureFilePath() == null ? "" : fragment.getWebChromeClient().getCaptureFilePath();
                    File file = new File(path);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                        // Asks the media scanner to index the captured file.
                        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(scannerIntent);
                    }
                }
                Logger.log(WebAppViewerActivity.class.getSimpleName(), "path:" + fragment.getWebChromeClient().getCaptureFilePath() + ", " + uri);
                callback.onReceiveValue(uri);
                fragment.getWebChromeClient().setUploadMessage(null);
            } else {
                callback.onReceiveValue(null);
                fragment.getWebChromeClient().setUploadMessage(null);
            }
        }
    }

    @Override
    public void setBackKeyHandler(BackKeyHandler impl) {
        jsHandler = impl;
    }

    /**
     * Set by the page through setBackKeyHandler; when present it takes over the back key in
     * onKeyDown.
     */
    private BackKeyHandler jsHandler;

    public void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mapActivityAction);
        registerReceiver(receiver, intentFilter);//注册
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate; the listener is disabled so sensor callbacks
        // stop.
        unregisterReceiver(receiver);
        if (orientationListener != null) {
            orientationListener.disable();
        }
        helper.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The handler's return value alone decides whether the back key is consumed.
            if (jsHandler != null) {
                return jsHandler.onBackKey();
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // With volumeEnable set to 1 the key is sent to the page and consumed, so the system
            // volume does not change.
            if (fragment != null && params != null && params.getVolumeEnable() == 1) {
                fragment.notifyWebEvent("CLIENT_VOLUME_CONTROL", buildVolumeJson(keyCode));
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (fragment != null && params != null && params.getVolumeEnable() == 1) {
                fragment.notifyWebEvent("CLIENT_VOLUME_CONTROL", buildVolumeJson(keyCode));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Encodes the key as status 1 for volume up and 2 for volume down, e.g. {"status":1}; any
     * other key gives {}.
     */
    private String buildVolumeJson(int keyCode) {
        JSONObject jobj = new JSONObject();
        try {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                jobj.put("status", 1);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                jobj.put("status", 2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }


    /**
     * Reloads the page on a mapActivityAction broadcast and calls refreshState(1); ignored until
     * the fragment and its web view exist.
     */
    class FragmentReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent callData) {
            if (fragment != null && fragment.webView != null) {
                fragment.webView.reload();
                fragment.refreshState(1);
            }
        }
    }

    ;
    private FragmentReloadReceiver receiver;
    /**
     * Last orientation code seen by the sensor, 0 to 3 as mapped in applyRequestedOrientation;
     * starts as portrait.
     */
    private int requestedOrientation = 0;
    private boolean autoRotateEnabled = false;
    private OrientationListener orientationListener;

    private class OrientationListener extends OrientationEventListener {

        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation > 350 || orientation < 20) {
                if (requestedOrientation == 0) {
                    return;
                }
                requestedOrientation = 0;
                notifyOrientationChanged();
            } else if (orientation > 70 && orientation < 110) {// 270度方向
                if (requestedOrientation == 3) {
                    return;
                }
                requestedOrientation = 3;
                notifyOrientationChanged();
            } else if (orientation > 160 && orientation < 200) {// 倒置竖屏方向
                if (requestedOrientation == 2) {
                    return;
                }
                requestedOrientation = 2;
                notifyOrientationChanged();
            } else if (orientation > 250 && orientation < 290) {// 90度方向
                if (requestedOrientation == 1) {
                    return;
                }
                requestedOrientation = 1;
                notifyOrientationChanged();
            }
            if (params != null && params.getAutoRotateFlag() == 1) {
                applyRequestedOrientation();
            }
        }
    }

    /**
     * Swipe-to-close is blocked while the page has history or the fragment asks to intercept the
     * swipe.
     */
    private SwipeBackChecker swipeBackCallback = new SwipeBackChecker() {
        @Override
        public boolean isSwipeBackDisabled() {
            return fragment != null && (fragment.canGoBack() || fragment.shouldInterceptSwipe());
        }
    };


}
