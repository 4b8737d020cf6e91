/*
 * Runs a live session screen that either plays or streams a live and shows a chat panel beside it.
 * onCreate reads the intent extras, binds the LiveController view and its callback, turns on a
 * sensor orientation listener and asks for permissions; a grant opens the given live or creates a
 * new one. When the controller reports the live as started, one chat fragment is added to the chat
 * container: a web viewer page, a web chat page or a danmaku fragment. The controller callback,
 * the OrientationListener and the RotationObserver share a set of orientation flags that decide
 * which screen orientation is requested and whether the chat is visible. Lifecycle and back-press
 * events go to the controller, and any LiveException it throws is swallowed.
 */
package com.elnoren.mobile.live;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.meeting.FloatWindowHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveActivity extends BaseActivity {

    /**
     * Intent extra keys. KEY_LIVE_PARAMS and KEY_TYPE are also used as argument keys for the
     * danmaku fragment.
     */
    public static final String KEY_LIVE_PARAMS = "liveParams";
    public static final String KEY_SUB_TITLE = "subTitle";
    public static final String KEY_IS_START_FROM_FLOAT_VIEW = "isStartFromFloatView";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SHOW_INVITE = "showInvite";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_SOURCE_KEY = "sourceKey";

    /**
     * Chat room id that, together with -1 and Integer.MIN_VALUE, makes showLiveFragment pick the
     * web chat page over the danmaku fragment.
     */
    private static final int INVALID_CHAT_ROOM_ID = -2;

    private RxPermissions permissionRequester;
    private RotationObserver rotationObserver;

    private LiveController liveController;
    private FrameLayout chatContainer;

    private LiveParams liveParams;
    private String subTitle;
    private boolean startFromFloatView;
    private String showInvite;
    private String source;
    private String sourceKey;

    private WebAppViewerFragment webViewerFragment;
    private WebAppViewerFragment yunShiFragment;
    private DanmakuFragment danmakuFragment;
    private OrientationListener orientationListener;

    /**
     * Gates OrientationListener, which returns at once while this is false. It is re-read from the
     * system setting by the listener and by RotationObserver, and onOrientationStateChanged sets
     * it to true.
     */
    private boolean autoRotateEnabled = false;      // 自动旋转设置	1: 开	!= 1：关
    /**
     * The controller callback sets the first four flags. OrientationListener clears and sets all
     * of them per sensor sector, so each orientation request is issued only once until the device
     * leaves that sector.
     */
    private boolean rotateToPortrait;   // 切换到竖屏
    private boolean portraitShown;      // 竖屏已显示
    private boolean landscapeLocked;    // 准备横屏（竖屏时转到横屏）
    private boolean landscapeShown;     // 横屏已显示
    private boolean portraitRequested;  // 已请求竖屏（横屏时转到竖屏）
    private boolean landscapeRequested; // 已请求横屏
    private boolean reverseLandscapeRequested; // 已请求反向横屏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: readIntentExtras creates permissionRequester and rotationObserver,
        // and bindViews sets liveController, and requestCameraPermission and the live start use
        // all three.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);

        readIntentExtras();
        bindViews();
        enableOrientationListener();

        requestCameraPermission();
    }

    private void readIntentExtras() {
        // Precondition: the launching intent carries extras. liveParams may be missing, and then
        // startLive creates a new live instead of opening one.
        Bundle args = getIntent().getExtras();
        liveParams = args.getParcelable(KEY_LIVE_PARAMS);
        subTitle = args.getString(KEY_SUB_TITLE);
        startFromFloatView = args.getBoolean(KEY_IS_START_FROM_FLOAT_VIEW);
        showInvite = args.getString(KEY_SHOW_INVITE);
        source = args.getString(KEY_SOURCE);
        sourceKey = args.getString(KEY_SOURCE_KEY);

        permissionRequester = new RxPermissions(this);
        // The Handler is made on the thread running onCreate, so RotationObserver.onChange is
        // delivered to that thread.
        rotationObserver = new RotationObserver(new Handler());

        autoRotateEnabled = isAutoRotateOn();
    }

    private void bindViews() {
        liveController = (LiveController) findViewById(R.id.live_controller);
        chatContainer = (FrameLayout) findViewById(R.id.chat_container);

        // The controller drives the screen through this callback: close and end finish the
        // activity, start and restart add the chat panel, and the orientation callback feeds the
        // shared flags.
        liveController.setOnLiveCallback(new LiveCallback() {
            @Override
            public void onLiveReady(LiveParams params) {
            }

            @Override
            public void onLiveClosed(LiveParams params) {
                finish();
            }

            @Override
            public void onLiveEnded(LiveParams params) {
                finish();
            }

            @Override
            public void onLiveStarted(LiveParams params, WindowStyle windowStyle, int liveState, int topMargin) {
                // showLiveFragment adds a panel only on its first successful call, so a later
                // restart does not stack a second fragment.
                showLiveFragment(params);
                // The reported top margin is applied to the chat container only for the NORMAL
                // window style; other styles keep the layout's margin.
                if (windowStyle == WindowStyle.NORMAL) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                    lp.topMargin = topMargin;
                    chatContainer.setLayoutParams(lp);
                }
            }

            @Override
            public void onLiveRestarted(LiveParams params, WindowStyle windowStyle, int liveState, int topMargin) {
                // Same handling as onLiveStarted: the fragment guard makes the repeat add a no-op,
                // but the margin is still updated.
                showLiveFragment(params);
                if (windowStyle == WindowStyle.NORMAL) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                    lp.topMargin = topMargin;
                    chatContainer.setLayoutParams(lp);
                }
            }

            @Override
            public void onFloatWindowRequested(LiveParams liveParams, String action) {
                // There are three outcomes. With overlay permission, the live moves to LiveService
                // and the activity finishes. Without it, a prompt is shown while the tip setting
                // is on. Once the tip is off, the live is closed in place.
                if (FloatWindowHelper.canDrawOverlays(LiveActivity.this)) {
                    Intent intent = new Intent(LiveActivity.this, LiveService.class);
                    intent.putExtra("flag", "live");
                    intent.putExtra(LiveActivity.KEY_LIVE_PARAMS, liveParams);
                    // The action is passed under KEY_SUB_TITLE, the same key this activity reads
                    // its subtitle from.
                    intent.putExtra(LiveActivity.KEY_SUB_TITLE, action);
                    startService(intent);
                    finish();
                } else if (FloatViewSettings.isFloatTipEnabled(LiveActivity.this)) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(LiveActivity.this);
                    confirmDialog.setTitle("开启悬浮窗播放");
                    confirmDialog.setMessage(getString(R.string.live_float_view_tip));
                    confirmDialog.setCancelable(true);
                    confirmDialog.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining turns the tip off, so later float requests without
                            // permission go straight to the close branch.
                            FloatViewSettings.setFloatTipEnabled(LiveActivity.this, false);
                        }
                    });
                    confirmDialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The activity stays open while the user visits the settings, and the
                            // float request must be made again afterwards.
                            FloatWindowHelper.openPermissionSettings(LiveActivity.this);
                        }
                    });
                    confirmDialog.show();
                } else {
                    // The owner of the live stops streaming and a viewer stops playback. Each side
                    // is null-checked because only the relevant one is expected to exist.
                    if (isOwnLive(LiveActivity.this, liveParams)) {
                        if (liveController.getLiveStreamer() != null) {
                            liveController.getLiveStreamer().closeLive();
                        }
                    } else {
                        if (liveController.getLivePlayer() != null) {
                            liveController.getLivePlayer().closePlay();
                        }
                    }
                }
            }

            @Override
            public void onOrientationStateChanged(boolean rotateToPortrait, boolean portraitShown,
                                                  boolean landscapeLocked, boolean landscapeShown) {
                LiveActivity.this.rotateToPortrait = rotateToPortrait;
                LiveActivity.this.portraitShown = portraitShown;
                LiveActivity.this.landscapeLocked = landscapeLocked;
                LiveActivity.this.landscapeShown = landscapeShown;
                // Forcing this on lets the listener handle the next sensor event even when system
                // auto-rotate is off. That event re-reads the setting, so later events stop again
                // if it is off.
                autoRotateEnabled = true;
            }
        });
    }

    private void showLiveFragment(LiveParams liveParams) {
        try {
            // Only one chat panel is ever added. Once any of the three fields is set, later calls
            // return here.
            if (yunShiFragment != null || webViewerFragment != null || danmakuFragment != null) {
                return;
            }
            int chatRoomId = liveParams.getChatRoomId();
            int isYunShi = liveParams.getIsYunShi();
            // The panel is chosen in this order: isYunShi == 1 gives the viewer URL page, a
            // sentinel chat room id gives the web chat page, and any other id gives danmaku.
            if (isYunShi == 1) {
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(0);
                // buildViewerUrl returns "" for a missing or malformed viewer URL, and the
                // fragment is still added with that URL.
                params.setUrl(buildViewerUrl(liveParams));
                params.setTitle("直播");
                yunShiFragment = WebAppViewerFragment.newInstance(params);
                yunShiFragment.setToolbarVisible(false);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, yunShiFragment).commit();
            } else if (chatRoomId == INVALID_CHAT_ROOM_ID ||
                    chatRoomId == -1 || chatRoomId == Integer.MIN_VALUE) {
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(0);
                params.setUrl(ApiUrls.getLiveChatUrl(liveParams.getStreamName(),
                        AccountManager.getInstance().getAccount().getPuid(), liveParams.getVdoid()));
                params.setTitle("直播");
                webViewerFragment = WebAppViewerFragment.newInstance(params);
                webViewerFragment.setToolbarVisible(false);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, webViewerFragment).commit();
            } else {
                danmakuFragment = new DanmakuFragment();
                Bundle args = new Bundle();
                args.putParcelable(KEY_LIVE_PARAMS, liveParams);
                // Type 1 marks the user's own live and type 2 a watched one.
                args.putInt(KEY_TYPE, isOwnLive(this, liveParams) ? 1 : 2);
                danmakuFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, danmakuFragment).commit();

                // The provider is attached after commit() has queued the transaction. Each call
                // asks whichever side isStreamer selects for its current danmaku time.
                danmakuFragment.setTimeProvider(new DanmakuFragment.TimeProvider() {
                    @Override
                    public String getDanmakuTime() {
                        if (liveController.isStreamer(liveParams)) {
                            return liveController.getLiveStreamer().getDanmakuTimeBySecond();
                        } else {
                            return liveController.getLivePlayer().getDanmakuTimeBySecond();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the live keeps running with no chat panel
            // added by this call.
            e.printStackTrace();
        }
    }

    /**
     * Sets an info query parameter to the current user info. A URL ending in p has ?info=X
     * appended. One ending in p?a=1 becomes p?a=1&info=X. One ending in p?a=1&info=old is rebuilt
     * as p?a=1&info=X.
     */
    private String buildViewerUrl(LiveParams liveParams) {
        String viewUrl = liveParams.getViewerUrl();
        if (StringUtils3.isEmpty(viewUrl)) {
            // An empty viewer URL, like any exception below, yields "".
            return "";
        }
        try {
            URL url = new URL(viewUrl);
            String query = url.getQuery();
            if (StringUtils3.isEmpty(query)) {
                return viewUrl + "?info=" + buildUserInfoParam();
            } else {
                StringBuilder newQuery = new StringBuilder();
                boolean hasInfo = false;
                String[] params = query.split("&");
                for (String param : params) {
                    // A parameter counts as info only when it starts with "info=". Every such
                    // parameter is replaced, so duplicates each get the new value.
                    if (param.indexOf("info=") == 0) {
                        newQuery.append("info=").append(buildUserInfoParam()).append("&");
                        hasInfo = true;
                    } else {
                        newQuery.append(param).append("&");
                    }
                }
                if (hasInfo) {
                    // Keeps everything before the first "?", then the rebuilt query without its
                    // trailing "&".
                    return viewUrl.split("\\?")[0] + "?" + newQuery.substring(0, newQuery.length() - 1);
                } else {
                    return viewUrl + "&info=" + buildUserInfoParam();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * URL-encoded Base64 of a JSON object with the account's uid, name and avatar. Returns "" if building or
     * encoding fails.
     */
    private String buildUserInfoParam() {
        String param = "";
        try {
            JSONObject object = new JSONObject();
            object.put("uid", AccountManager.getInstance().getAccount().getUid());
            object.put("name", AccountManager.getInstance().getAccount().getName());
            object.put("avatar", AccountManager.getInstance().getAccount().getPic());
            // NO_WRAP keeps the Base64 on one line, and URL-encoding escapes its "+", "/" and "="
            // so it survives as a query value.
            param = URLEncoder.encode(Base64.encodeToString(object.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    private void enableOrientationListener() {
        // Enabled for the activity's whole life and disabled in onDestroy.
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
    }

    public void requestCameraPermission() {
        // Creating a new live (no params) or opening the user's own live asks for camera and
        // microphone. Watching another user's live asks for the camera alone.
        if (liveParams == null || isOwnLive(this, liveParams)) {
            // Collects one grant flag per emitted Permission. requestEach emits once per requested
            // permission, so two entries means both have been answered.
            final List<Boolean> result = new ArrayList<>(2);
            permissionRequester.requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            onCameraAndAudioPermission(result, permission);
                        }
                    });
        } else {
            permissionRequester.requestEach(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            onCameraPermission(permission);
                        }
                    });
        }
    }

    /**
     * Reads index 0 as camera and index 1 as audio, following the order passed to requestEach. The
     * live starts only when both are granted.
     */
    private void onCameraAndAudioPermission(List<Boolean> results, Permission permission) throws Exception {
        results.add(permission.granted);
        if (results.size() == 2) {
            if (results.get(0) && results.get(1)) {
                startLive();
            } else {
                // The toast names the first denied permission, camera before microphone.
                if (!results.get(0)) {
                    ToastUtil.showToast(this, R.string.public_permission_camera);
                }
                if (results.get(0) && !results.get(1)) {
                    ToastUtil.showToast(this, R.string.public_permission_record_audio);
                }
            }
            // Clearing lets the same list collect a fresh pair if the stream emits again.
            results.clear();
        }
    }

    private void onCameraPermission(Permission permission) throws Exception {
        if (permission.granted) {
            startLive();
        } else {
            ToastUtil.showToast(this, R.string.public_permission_camera);
        }
    }

    private void startLive() {
        // Existing params open that live with the subtitle and float-view flag. Without params, a
        // new live is created from the invite and source extras. A LiveException on open is
        // ignored.
        if (liveParams != null) {
            try {
                liveController.openLive(liveParams, subTitle, startFromFloatView);
            } catch (LiveException ignore) {
            }
        } else {
            liveController.createLive(showInvite, source, sourceKey);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is registered here and unregistered in onPause, so each registration has a
        // matching removal.
        rotationObserver.register();
        try {
            liveController.resume();
        } catch (LiveException ignore) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        rotationObserver.unregister();
        try {
            liveController.pause();
        } catch (LiveException ignore) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The controller is released before the sensor listener is disabled and before
            // super.onDestroy.
            liveController.release();
        } catch (LiveException ignore) {
        }
        orientationListener.disable();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // The controller handles back first. true consumes the press, while false or a
            // LiveException falls through to the default behaviour.
            if (liveController.handleBackPressed()) {
                return;
            }
        } catch (LiveException ignore) {
        }
        super.onBackPressed();
    }

    private boolean isOwnLive(Context context, LiveParams liveParams) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Compares the live's puid, turned into a string, with the account's puid. Null params
        // count as not own.
        return (liveParams != null && StringUtils3.isEqual("" + liveParams.getPuid(), puid));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait is sent to the streamer and the player. Any other orientation counts as
        // landscape, and the streamer is told whether reverse landscape was the last request.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (liveController.getLiveStreamer() != null) {
                liveController.getLiveStreamer().onPortrait();
            }
            if (liveController.getLivePlayer() != null) {
                liveController.getLivePlayer().switchToPortrait();
            }
        } else {
            if (liveController.getLiveStreamer() != null) {
                liveController.getLiveStreamer().setLandScape(reverseLandscapeRequested);
            }
            if (liveController.getLivePlayer() != null) {
                liveController.getLivePlayer().switchToLandscape();
            }
        }
    }

    private boolean isAutoRotateOn() {
        try {
            // accelerometer_rotation equal to 1 means auto-rotate is on. Any other value, or a
            // missing setting, reads as off.
            boolean autoRotateOn = Settings.System.getInt(getContentResolver(),
                    "accelerometer_rotation") == 1;
            return autoRotateOn;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps sensor degrees to three sectors. For example, 30 is upright, 270 is left landscape and
     * 90 is right landscape. The values 45, 315, 135 to 225 and the -1 unknown reading match no
     * branch and change nothing.
     */
    private class OrientationListener extends OrientationEventListener {

        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (!autoRotateEnabled) {
                return;
            }
            // The setting is refreshed after the gate, so the current event is still handled even
            // if auto-rotate was just turned off.
            autoRotateEnabled = isAutoRotateOn();
            if ((orientation >= 0 && orientation < 45) || orientation > 315) { // 垂直方向
                rotateToPortrait = false;
                portraitShown = false;
                landscapeRequested = false;
                reverseLandscapeRequested=false;
                // landscapeLocked comes from the controller: landscape was asked for while the
                // device is upright. The screen is locked to landscape with the chat hidden, and
                // landscapeShown makes later upright events do nothing until a landscape sector
                // clears it.
                if (landscapeLocked) {
                    chatContainer.setVisibility(View.GONE);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscapeLocked=false;
                    landscapeShown = true;
                    portraitRequested = false;
                } else if (landscapeShown) {
                } else {
                    // portraitRequested makes the portrait request once per stay in this sector.
                    // Both landscape sectors clear it.
                    if (!portraitRequested) {
                        portraitRequested = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        chatContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else if (orientation > 225 && orientation < 315) { //左横向
                landscapeLocked = false;
                landscapeShown = false;
                portraitRequested = false;
                reverseLandscapeRequested=false;
                // rotateToPortrait comes from the controller: portrait was asked for while the
                // device is held sideways. portraitShown then ignores further sideways events
                // until the upright sector clears it.
                if (rotateToPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    chatContainer.setVisibility(View.VISIBLE);
                    rotateToPortrait = false;
                    portraitShown = true;
                    landscapeRequested = false;
                } else if (portraitShown) {
                } else {
                    // One-shot per stay in this sector. Entering the upright or right sector
                    // clears it.
                    if (!landscapeRequested) {
                        landscapeRequested=true;
                        chatContainer.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } else if (orientation > 45 && orientation < 135) { // 右横向
                landscapeLocked = false;
                landscapeShown = false;
                portraitRequested = false;
                landscapeRequested = false;
                if (rotateToPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    chatContainer.setVisibility(View.VISIBLE);
                    rotateToPortrait = false;
                    portraitShown = true;
                    reverseLandscapeRequested = false;
                } else if (portraitShown) {
                } else {
                    // This sector requests reverse landscape. The flag is also read in
                    // onConfigurationChanged to tell the streamer which landscape is showing.
                    if (!reverseLandscapeRequested) {
                        reverseLandscapeRequested = true;
                        chatContainer.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
            }
        }
    }

    private class RotationObserver extends ContentObserver {

        /**
         * Taken from the enclosing activity when the observer is constructed, which happens in
         * readIntentExtras after super.onCreate.
         */
        private ContentResolver contentResolver = getContentResolver();

        RotationObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change to the watched setting refreshes the gate that OrientationListener
            // checks.
            autoRotateEnabled = isAutoRotateOn();
        }

        void register() {
            // false watches only this exact setting URI, not URIs below it.
            contentResolver.registerContentObserver(
                    Settings.System.getUriFor("accelerometer_rotation"),
                    false, this);
        }

        void unregister() {
            contentResolver.unregisterContentObserver(this);
        }
    }
}
