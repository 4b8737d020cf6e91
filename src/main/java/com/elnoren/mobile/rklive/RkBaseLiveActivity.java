/*
 * Base activity for live pages that turns sensor rotation into explicit orientation locks and
 * reports network changes to subclasses through empty hooks. OrientationChangeListener maps the
 * device angle to portrait, landscape or reverse landscape and calls the matching lock method. A
 * lock method requests that orientation and fires its hook only when the locked orientation
 * changes. LockState records orientation requests made through its methods; it is handed to
 * JsBridge, and a requested orientation holds until the device is turned to match it. The network
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.elnoren.mobile.rklive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.elnoren.library.app.BaseActivity;
import com.fanzhou.util.Http;

/**
 * 子类可重写onPortrait、onLandscape或onReverseLandscape，处理屏幕旋转后的变化；
 * 重写onConnectivityChanged，处理网络变化
 */
public class RkBaseLiveActivity extends BaseActivity {
    public static final String RK_PARAMS_KEY = "rk_params";
    public static final String LIVE_PARAMS_KEY = "live_params";// 直播相关参数
    public static final String TITLE_KEY = "title";

    private NetworkChangeReceiver networkReceiver;

    protected OrientationChangeListener orientationListener;
    /**
     * Tracks which orientation is currently locked. Each lock method clears the other two flags,
     * so at most one is true.
     */
    private final OrientationState orientationState = new OrientationState();
    protected final LockState lockState = new LockState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationListener = new OrientationChangeListener(this);
        // The shared lockState is handed to JsBridge before sensor events start arriving.
        JsBridge.setLockState(lockState);
        orientationListener.enable();
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are registered, but onReceive reports only CONNECTIVITY_CHANGE; the wifi
        // state action is ignored.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orientationListener != null)
            orientationListener.disable();
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
    }

    private void lockPortrait() {
        // If portrait is already locked, nothing else happens, so repeated sensor readings in the
        // portrait range neither re-request the orientation nor fire onPortrait again.
        orientationState.landscapeLocked = orientationState.reverseLocked = false;
        if (!orientationState.portraitLocked) {
            orientationState.portraitLocked = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            onPortrait();
        }
    }

    protected void onPortrait() {

    }

    private void lockLandscape() {
        orientationState.portraitLocked = orientationState.reverseLocked = false;
        if (!orientationState.landscapeLocked) {
            orientationState.landscapeLocked = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            onLandscape();
        }
    }

    protected void onLandscape() {

    }

    private void lockReverseLandscape() {
        orientationState.portraitLocked = orientationState.landscapeLocked = false;
        if (!orientationState.reverseLocked) {
            orientationState.reverseLocked = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            onReverseLandscape();
        }
    }

    protected void onReverseLandscape() {

    }

    /**
     * Activity监听转屏
     */
    private class OrientationChangeListener extends OrientationEventListener {

        OrientationChangeListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int rotation) {
            // Ranges: 0–44 or above 315 is portrait, 226–314 is landscape, 46–134 is reverse
            // landscape. The angles 45, 135–225 and 315, and -1 (reported when the device lies
            // flat), match no branch and change nothing.
            if (((rotation >= 0) && (rotation < 45)) || (rotation > 315)) {// 自动竖屏
                lockState.portraitHeld = lockState.reverseHeld = false;
                // A landscape request is honored while the device is still upright.
                // reverseRequested is then set so that later portrait readings do nothing until
                // the device reaches a landscape range, which clears both request flags. Trace:
                // request at angle 10 locks landscape; angle 5 then does nothing; angle 270 clears
                // the flags; a return to 0 locks portrait.
                if (lockState.landscapeRequested) {// 主动横屏
                    lockLandscape();
                    lockState.landscapeRequested = false;
                    lockState.reverseRequested = true;
                } else if (!lockState.reverseRequested) {
                    lockPortrait();
                }
            } else if ((rotation > 225) && (rotation < 315)) {
                lockState.landscapeRequested = lockState.reverseRequested = false;
                // Mirrors the portrait-range case: a portrait request made through requestPortrait
                // is honored while the device lies in landscape, and reverseHeld then blocks the
                // landscape lock until the device returns to the portrait range.
                if (lockState.portraitHeld) {// 主动竖屏
                    lockPortrait();
                    lockState.portraitHeld = false;
                    lockState.reverseHeld = true;
                } else if (!lockState.reverseHeld) {
                    lockLandscape();
                }
            } else if ((rotation > 45) && (rotation < 135)) {
                lockState.landscapeRequested = lockState.reverseRequested = false;
                if (lockState.portraitHeld) {// 主动竖屏
                    lockPortrait();
                    lockState.portraitHeld = false;
                    lockState.reverseHeld = true;
                } else if (!lockState.reverseHeld) {
                    lockReverseLandscape();
                }
            }

        }
    }

    private class OrientationState {
        boolean portraitLocked = false, landscapeLocked = false, reverseLocked = false;
    }

    /**
     * 记录主动切换屏幕方向的状态
     */
    protected class LockState {
        private boolean portraitHeld = false;
        private boolean reverseHeld = false;
        private boolean landscapeRequested = false;
        private boolean reverseRequested = false;

        boolean isReverseHeld() {
            return reverseHeld;
        }

        boolean isReverseRequested() {
            return reverseRequested;
        }

        void requestLandscape() {
            landscapeRequested = true;
            portraitHeld = false;
        }

        void requestPortrait() {
            portraitHeld = true;
            landscapeRequested = false;
        }

        /**
         * Clears only the two requested flags; portraitHeld and reverseHeld keep their values.
         */
        void clearRequests() {
            landscapeRequested = reverseRequested = false;
        }
    }

    /**
     * 监听网络状态变化
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                boolean isConnection = Http.isNetworkAvailable(context);
                // WIFI网络
                boolean isWifi = Http.isWifiConnected(context);
                onConnectivityChanged(isConnection, isWifi);
            }
        }
    }

    /**
     * The default does nothing; subclasses override it to react.
     */
    protected void onConnectivityChanged(boolean availableOrConnected, boolean wifiConnected) {

    }

}
