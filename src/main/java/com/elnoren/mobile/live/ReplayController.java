/*
 * Shows a replay video with its top bar, a state text, a fullscreen button and an optional more
 * panel. startReplay fills the title, creates one Replay whose LivePlayer draws on the surface,
 * and plays the pull URL. The player reports back through Replay, which updates the state text,
 * applies the saved speed and switches the layout through setWindowStyle. The ReplayCallback, as
 * the host screen, gets layout, close, floating-window and rotation requests. The more panel's
 * callback changes speed or danmaku visibility, or starts a report request on a worker thread
 * whose result is posted back to the main thread.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The video part of the replay screen: the bar with back, title, more and the floating-window
 * button, and the replay video with its state and the fullscreen button. The more panel
 * (LiveReplayMoreView) sets the speed, the danmaku layer, reports the live or closes itself.
 */
public class ReplayController extends FrameLayout {

    /**
     * Main-thread handler used by the report thread to show its toast. release clears its pending
     * posts so that no toast runs afterwards.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView titleView;
    private TextView subTitleView;
    private View topBar;
    private View videoArea;
    private View danmakuLayer;
    private TextView stateView;
    private TextView fullscreenView;
    private SurfaceView surfaceView;
    private LiveReplayMoreView moreView;

    private ReplayCallback callback;
    private LiveParams liveParams;
    private String subTitle;
    private Replay replay;
    /**
     * Read by toggleFullscreen and handleBackPressed. Only setWindowStyle changes it, and
     * setWindowStyle runs only from Replay.onWindowStyleChanged.
     */
    private WindowStyle windowStyle = WindowStyle.NORMAL;
    /**
     * Kept so that a new more panel shows the current speed, and so that onStarted can apply it to
     * the player again.
     */
    private float speed = 1.0f;
    /**
     * Once set by release, any further startReplay throws.
     */
    private boolean released;

    public ReplayController(Context context) {
        this(context, null);
    }

    public ReplayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this layout, so the views found below are the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_live_controller, this, true);
        topBar = findViewById(R.id.live_top_bar);
        titleView = findViewById(R.id.tv_live_title);
        subTitleView = findViewById(R.id.tv_live_sub_title);
        videoArea = findViewById(R.id.live_video_area);
        danmakuLayer = findViewById(R.id.live_danmaku_layer);
        surfaceView = findViewById(R.id.live_surface);
        stateView = findViewById(R.id.tv_live_state);
        fullscreenView = findViewById(R.id.tv_live_fullscreen);
        View moreButton = findViewById(R.id.tv_live_more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(v -> showMoreView());
        findViewById(R.id.tv_live_back).setOnClickListener(v -> close());
        // Taps before startReplay, or with no callback set, are ignored.
        findViewById(R.id.tv_live_float).setOnClickListener(v -> {
            if (liveParams != null && callback != null) {
                callback.onFloatWindowRequested(liveParams, subTitle);
            }
        });
        fullscreenView.setOnClickListener(v -> toggleFullscreen());
    }

    public void setOnReplayCallback(ReplayCallback callback) {
        this.callback = callback;
    }

    public Replay getReplay() {
        return replay;
    }

    /**
     * Plays the replay of the params; called again, it plays it anew.
     */
    public void startReplay(LiveParams params, String subTitle) throws LiveException {
        if (released) {
            throw new LiveException("released");
        }
        if (params == null) {
            throw new LiveException("no live params");
        }
        this.liveParams = params;
        this.subTitle = subTitle;
        titleView.setText(params.getLiveTitle());
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(StringUtils3.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        stateView.setText(R.string.live_preparing);
        stateView.setVisibility(View.VISIBLE);
        // One Replay, and so one player, is made and reused. A later call plays the new URL on the
        // same player.
        if (replay == null) {
            replay = new Replay();
        }
        // A missing pull URL is treated like an empty one. The message is shown in stateView
        // through onError, and no exception is thrown.
        String url = params.getPullUrl() == null ? null : params.getPullUrl().getRtmpPullUrl();
        if (StringUtils3.isEmpty(url)) {
            replay.onError("回看地址无效");
        } else {
            replay.player.play(url);
        }
    }

    public void onActivityResume() {
        if (replay != null) {
            replay.player.resume();
        }
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        if (replay != null) {
            replay.player.release();
        }
    }

    /**
     * Closes the more panel, then leaves fullscreen; false when the screen may close.
     */
    public boolean handleBackPressed() {
        // The order matters: an open panel is closed first, then fullscreen is left, and only then
        // may the screen close.
        if (moreView != null) {
            hideMoreView();
            return true;
        }
        if (windowStyle == WindowStyle.LARGE) {
            toggleFullscreen();
            return true;
        }
        return false;
    }

    /**
     * With a player, closing goes through closePlay, and its outcome reaches the screen through
     * Replay's listener methods. Without one, the callback is told directly.
     */
    private void close() {
        if (replay != null) {
            replay.player.closePlay();
        } else if (callback != null) {
            callback.onReplayClosed(liveParams);
        }
    }

    private void toggleFullscreen() {
        // Only the request is made here; windowStyle changes later, when the player reports a new
        // style. For example, from NORMAL the callback gets (false, false, true, false) and
        // landscape is requested.
        boolean toLandscape = windowStyle == WindowStyle.NORMAL;
        if (callback != null) {
            callback.onPlayerStateChanged(!toLandscape, false, toLandscape, false);
        }
        // The orientation is set only when the view's context is itself an Activity.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(toLandscape
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setWindowStyle(WindowStyle style) {
        windowStyle = style;
        // The panel was set up for the old style, so it is closed rather than kept.
        hideMoreView();
        topBar.setVisibility(style == WindowStyle.NORMAL ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams lp = videoArea.getLayoutParams();
        // NORMAL uses the fixed video height, and LARGE fills the parent.
        lp.height = style == WindowStyle.NORMAL
                ? getResources().getDimensionPixelSize(R.dimen.live_video_height)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        videoArea.setLayoutParams(lp);
        fullscreenView.setText(style == WindowStyle.NORMAL ? R.string.live_fullscreen : R.string.live_exit_fullscreen);
        notifyWindowStyle();
    }

    private void notifyWindowStyle() {
        if (callback != null) {
            // screenHeight is the display height in pixels. topMargin is always bar height plus
            // the normal video height, whatever the current style.
            callback.onWindowStyleChanged(liveParams, windowStyle, getResources().getDisplayMetrics().heightPixels,
                    getResources().getDimensionPixelSize(R.dimen.live_bar_height)
                            + getResources().getDimensionPixelSize(R.dimen.live_video_height));
        }
    }

    private void showMoreView() {
        // Clears any open panel first, so at most one panel is attached.
        hideMoreView();
        moreView = new LiveReplayMoreView(getContext());
        // Any orientation other than portrait counts as landscape for the panel.
        boolean landscape = getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_PORTRAIT;
        moreView.setupView(landscape, windowStyle);
        moreView.setCallback(moreCallback);
        addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moreView.setContentSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        moreView.setSpeed(speed);
    }

    private void hideMoreView() {
        if (moreView != null) {
            removeView(moreView);
            moreView = null;
        }
    }

    private void report() {
        // Read on the main thread before the worker starts. onReport calls this only when
        // liveParams is non-null.
        final LiveParams params = liveParams;
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        new Thread(() -> {
            boolean reported = false;
            try {
                List<BasicNameValuePair> form = new ArrayList<>();
                form.add(new BasicNameValuePair("streamName", params.getStreamName()));
                form.add(new BasicNameValuePair("vdoid", params.getVdoid()));
                form.add(new BasicNameValuePair("puid", puid == null ? "" : puid));
                String body = Http.post(ApiUrls.getReportLiveUrl(), new UrlEncodedFormEntity(form, "UTF-8"));
                // Counted as done only when the JSON "result" equals 1. Any exception, such as a
                // network error or a body that is not JSON, leaves reported false.
                reported = new JSONObject(body).optInt("result") == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean ok = reported;
            // The toast must run on the main thread, so it is posted through the handler.
            handler.post(() -> ToastUtil.showToast(getContext(), ok ? R.string.live_report_done : R.string.live_report_failed));
        }).start();
    }

    private final LiveReplayCallback moreCallback = new LiveReplayCallback() {
        @Override
        public void onSpeedChanged(float speed) {
            ReplayController.this.speed = speed;
            if (replay != null) {
                replay.player.setSpeed(speed);
            }
        }

        @Override
        public void onDanmakuSwitched(boolean on) {
            // Only hides or shows the layer's view.
            danmakuLayer.setVisibility(on ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onReport() {
            hideMoreView();
            if (liveParams != null) {
                report();
            }
        }

        @Override
        public void onClose() {
            hideMoreView();
        }
    };

    /**
     * The replay being played, as the replay screen sees it.
     */
    public class Replay implements LivePlayer.Listener {

        /**
         * The player draws on this controller's surface and reports to this Replay.
         */
        private final LivePlayer player = new LivePlayer(surfaceView, this);

        public String getDanMuTime() {
            return player.getDanmakuTimeBySecond();
        }

        /** No floating window: the replay closes. */
        public void onFloatWindowDenied() {
            player.closePlay();
        }

        public void onPortrait() {
            player.switchToPortrait();
        }

        public void onLandscape() {
            player.switchToLandscape();
        }

        @Override
        public void onStarted() {
            stateView.setVisibility(View.GONE);
            // Applies the speed chosen in the panel again once playback has started.
            player.setSpeed(speed);
            // Lets the screen place the area under the video as soon as playback starts.
            notifyWindowStyle();
        }

        @Override
        public void onStopped(boolean closedByUser) {
            // A user close ends the screen. Any other stop shows the ended text and keeps the
            // controller open.
            if (closedByUser) {
                if (callback != null) {
                    callback.onReplayClosed(liveParams);
                }
            } else {
                stateView.setText(R.string.live_replay_ended);
                stateView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(String message) {
            stateView.setText(message);
            stateView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onWindowStyleChanged(WindowStyle style) {
            setWindowStyle(style);
        }
    }
}
