/*
 * Shows a live in a small overlay window anchored at the bottom end of the screen. Each start
 * command replaces any earlier window with one built from the LiveParams in the intent. When the
 * viewer is not the live's host and a pull address exists, a LivePlayer streams into the window's
 * surface, and its events set the state text. Tapping the window reopens the live or replay
 * screen; stopping the service tears down the window and the player.
 */
package com.elnoren.mobile.live;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.StringUtils3;

/**
 * The live in a small window over other apps. Someone else's live plays on in it; tapping it
 * goes back to the live screen, the close button ends the window.
 */
public class LiveService extends Service {

    private WindowManager windowManager;
    private View floatView;
    private LivePlayer livePlayer;
    private LiveParams liveParams;
    private String subTitle;
    /**
     * Set from the intent's "flag" extra; it picks ReplayActivity over LiveActivity when going
     * back.
     */
    private boolean replay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without params there is nothing to show, so the service stops; START_NOT_STICKY keeps
        // the system from restarting it without an intent.
        LiveParams params = intent == null ? null : (LiveParams) intent.getParcelableExtra(LiveActivity.KEY_LIVE_PARAMS);
        if (params == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A second start replaces the window: the old player is released and the old view removed
        // before the new one is built.
        removeFloatView();
        liveParams = params;
        subTitle = intent.getStringExtra(LiveActivity.KEY_SUB_TITLE);
        replay = "replay".equals(intent.getStringExtra("flag"));
        showFloatView();
        return START_NOT_STICKY;
    }

    private void showFloatView() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = LayoutInflater.from(this).inflate(R.layout.view_live_float, null);
        ((TextView) floatView.findViewById(R.id.tv_float_title)).setText(liveParams.getLiveTitle());
        final TextView stateView = floatView.findViewById(R.id.tv_float_state);
        floatView.findViewById(R.id.tv_float_close).setOnClickListener(v -> stopSelf());
        floatView.setOnClickListener(v -> backToLive());

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = liveParams.getPullUrl() == null ? null : liveParams.getPullUrl().getRtmpPullUrl();
        // The puid is compared as text: the long from the params, e.g. 123, becomes "123". When
        // the viewer hosts this live, nothing is played and only the title is shown.
        boolean ownLive = !StringUtils3.isEmpty(puid) && StringUtils3.isEqual("" + liveParams.getPuid(), puid);
        // Without a pull address no player is made, and the state text stays as the layout sets
        // it.
        if (!ownLive && !StringUtils3.isEmpty(url)) {
            SurfaceView surfaceView = floatView.findViewById(R.id.float_surface);
            livePlayer = new LivePlayer(surfaceView, new LivePlayer.Listener() {
                @Override
                public void onStarted() {
                    stateView.setVisibility(View.GONE);
                }

                @Override
                public void onStopped(boolean closedByUser) {
                    stateView.setText(R.string.live_ended);
                    stateView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(String message) {
                    stateView.setText(message);
                    stateView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onWindowStyleChanged(WindowStyle style) {
                }
            });
            livePlayer.play(url);
        }

        // TYPE_APPLICATION_OVERLAY is used from Android O on; TYPE_PHONE is used before that.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // The window is not focusable, so key input goes to the app beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.live_float_width),
                getResources().getDimensionPixelSize(R.dimen.live_float_height),
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        try {
            windowManager.addView(floatView, lp);
        } catch (RuntimeException e) {
            // No permission to draw over other apps any more.
            e.printStackTrace();
            // Cleared so that removeFloatView, run from onDestroy, does not remove a view that was
            // never added; the player started above is still released there.
            floatView = null;
            stopSelf();
        }
    }

    private void backToLive() {
        Intent intent = new Intent(this, replay ? ReplayActivity.class : LiveActivity.class);
        // Needed because the activity is started from a service rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(LiveActivity.KEY_LIVE_PARAMS, liveParams);
        intent.putExtra(LiveActivity.KEY_SUB_TITLE, subTitle);
        intent.putExtra(LiveActivity.KEY_IS_START_FROM_FLOAT_VIEW, true);
        startActivity(intent);
        // onDestroy then removes the window and releases the player.
        stopSelf();
    }

    private void removeFloatView() {
        // The player is released before its surface's view leaves the window.
        if (livePlayer != null) {
            livePlayer.release();
            livePlayer = null;
        }
        if (floatView != null && windowManager != null) {
            windowManager.removeView(floatView);
        }
        floatView = null;
    }

    @Override
    public void onDestroy() {
        removeFloatView();
        super.onDestroy();
    }
}
