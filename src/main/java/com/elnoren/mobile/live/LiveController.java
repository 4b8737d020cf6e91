/*
 * Inflates its layout in the constructor, wires the back, float and fullscreen buttons, and drives
 * a LivePlayer or a LiveStreamer, chosen in openLive by whether the live belongs to the signed-in
 * account. Both engines report through listener fields that lead to onStarted, onEnded and
 * setWindowStyle, which update the views and tell the LiveCallback. The host forwards its
 * lifecycle to resume, pause and release; after release each of these and openLive throws
 * LiveException. createLive asks the backend on a worker thread, then opens the result on the main
 * thread.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The video part of the live screen: a bar with back, title and the floating-window button, and
 * the video with its state and the fullscreen button. It plays someone else's live (LivePlayer)
 * or runs the user's own (LiveStreamer), and reports to its LiveCallback.
 */
public class LiveController extends FrameLayout {

    /**
     * Values of liveState, also passed to the callback; openLive resets to preparing.
     */
    public static final int LIVE_STATE_PREPARING = 0;
    public static final int LIVE_STATE_LIVING = 1;
    public static final int LIVE_STATE_ENDED = 2;

    /**
     * Main-thread handler; release empties its queue, and onLiveCreated also checks released for a
     * result posted afterwards.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View topBar;
    private TextView titleView;
    private TextView subTitleView;
    private View videoArea;
    private SurfaceView surfaceView;
    private TextView stateView;
    private TextView fullscreenView;

    private LiveCallback callback;
    private LiveParams liveParams;
    private String subTitle;
    private LivePlayer livePlayer;
    private LiveStreamer liveStreamer;
    /**
     * Changed only through the engines' onWindowStyleChanged; toggleFullscreen reads it to choose
     * the rotation.
     */
    private WindowStyle windowStyle = WindowStyle.NORMAL;
    private int liveState = LIVE_STATE_PREPARING;
    /**
     * started records that onLiveStarted was sent once; restartPending, set by resume for the
     * player, turns the next start into onLiveRestarted.
     */
    private boolean started;
    private boolean restartPending;
    /**
     * Once true it stays true; nothing resets it.
     */
    private boolean released;

    public LiveController(Context context) {
        this(context, null);
    }

    public LiveController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true adds the inflated views to this FrameLayout, so the lookups below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.view_live_controller, this, true);
        topBar = findViewById(R.id.live_top_bar);
        titleView = findViewById(R.id.tv_live_title);
        subTitleView = findViewById(R.id.tv_live_sub_title);
        videoArea = findViewById(R.id.live_video_area);
        surfaceView = findViewById(R.id.live_surface);
        stateView = findViewById(R.id.tv_live_state);
        fullscreenView = findViewById(R.id.tv_live_fullscreen);
        findViewById(R.id.tv_live_back).setOnClickListener(v -> close());
        findViewById(R.id.tv_live_float).setOnClickListener(v -> {
            if (liveParams != null && callback != null) {
                // Passes the subtitle as the action argument; nothing happens before a live is
                // opened or without a callback.
                callback.onFloatWindowRequested(liveParams, subTitle);
            }
        });
        fullscreenView.setOnClickListener(v -> toggleFullscreen());
    }

    public void setOnLiveCallback(LiveCallback callback) {
        this.callback = callback;
    }

    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    public LiveStreamer getLiveStreamer() {
        return liveStreamer;
    }

    /**
     * True when the live is the signed-in account's own, so it is streamed from here.
     */
    public boolean isStreamer(LiveParams params) {
        // The params' puid is turned into text with "" + before comparing: a params puid of 123
        // matches the account puid "123". An empty account puid never matches, so that user plays
        // instead of streams.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return params != null && !StringUtils3.isEmpty(puid) && StringUtils3.isEqual("" + params.getPuid(), puid);
    }

    /**
     * Shows and starts the live of the params. fromFloatView: the live comes back from the
     * floating window, which is closed.
     */
    public void openLive(LiveParams params, String subTitle, boolean fromFloatView) throws LiveException {
        // Checked before any view or engine changes, so a failed call leaves the controller as it
        // was.
        if (released) {
            throw new LiveException("released");
        }
        if (params == null) {
            throw new LiveException("no live params");
        }
        // Stopping LiveService closes the floating window before the same live shows here.
        if (fromFloatView) {
            getContext().stopService(new Intent(getContext(), LiveService.class));
        }
        this.liveParams = params;
        this.subTitle = subTitle;
        titleView.setText(params.getLiveTitle());
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(StringUtils3.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        // Reset to preparing so the preparing text shows until an engine reports a start.
        setLiveState(LIVE_STATE_PREPARING);
        if (callback != null) {
            callback.onLiveReady(params);
        }
        if (isStreamer(params)) {
            liveStreamer = new LiveStreamer(surfaceView, streamerListener);
            // The streamer gets the account's puid, read again here.
            liveStreamer.start(params, AccountManager.getInstance().getAccount().getPuid());
        } else {
            livePlayer = new LivePlayer(surfaceView, playerListener);
            // A missing pull-url object or an empty RTMP URL goes through the player's error path,
            // so the state shows ended and the toast shows the message.
            String url = params.getPullUrl() == null ? null : params.getPullUrl().getRtmpPullUrl();
            if (StringUtils3.isEmpty(url)) {
                playerListener.onError("直播地址无效");
            } else {
                livePlayer.play(url);
            }
        }
    }

    /**
     * Creates a new live of the signed-in account on the backend, then opens it. A failure is
     * told to the user and closes the live.
     */
    public void createLive(final String showInvite, final String source, final String sourceKey) {
        // This text stays until openLive sets the preparing state or a failure closes the live.
        stateView.setText(R.string.live_creating);
        stateView.setVisibility(View.VISIBLE);
        // puid is read on the main thread; each null value is sent as an empty string in the form.
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        new Thread(() -> {
            LiveParams params = null;
            String message = null;
            try {
                List<BasicNameValuePair> form = new ArrayList<>();
                form.add(new BasicNameValuePair("puid", puid == null ? "" : puid));
                form.add(new BasicNameValuePair("showInvite", showInvite == null ? "" : showInvite));
                form.add(new BasicNameValuePair("source", source == null ? "" : source));
                form.add(new BasicNameValuePair("sourceKey", sourceKey == null ? "" : sourceKey));
                String body = Http.post(ApiUrls.getCreateLiveUrl(), new UrlEncodedFormEntity(form, "UTF-8"));
                JSONObject json = new JSONObject(body);
                // Success needs result 1 and a data object; otherwise the backend's msg is kept
                // for the toast. An exception leaves both null, which gives the default failure
                // text.
                if (json.optInt("result") == 1 && json.optJSONObject("data") != null) {
                    params = JsonHelper.getInstance().fromJson(json.optJSONObject("data").toString(), LiveParams.class);
                } else {
                    message = json.optString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final LiveParams created = params;
            final String error = message;
            // Handed to the main thread, where views and the callback are used.
            handler.post(() -> onLiveCreated(created, error));
        }).start();
    }

    private void onLiveCreated(LiveParams params, String error) {
        if (released) {
            return;
        }
        // A failed create reports onLiveClosed with null params, since no live exists.
        if (params == null) {
            ToastUtil.showToast(getContext(), StringUtils3.isEmpty(error)
                    ? getContext().getString(R.string.live_create_failed) : error);
            if (callback != null) {
                callback.onLiveClosed(null);
            }
            return;
        }
        try {
            // Released and null params were both ruled out above, so openLive's checks pass here.
            openLive(params, null, false);
        } catch (LiveException e) {
            e.printStackTrace();
        }
    }

    public void resume() throws LiveException {
        if (released) {
            throw new LiveException("released");
        }
        if (livePlayer != null) {
            // Remembers whether the live had started, so the player's next onStarted counts as a
            // restart; the streamer path never sets this.
            restartPending = started;
            livePlayer.resume();
        }
        if (liveStreamer != null) {
            liveStreamer.resume();
        }
    }

    public void pause() throws LiveException {
        if (released) {
            throw new LiveException("released");
        }
        if (livePlayer != null) {
            livePlayer.pause();
        }
        if (liveStreamer != null) {
            liveStreamer.pause();
        }
    }

    /**
     * A second release throws; the first empties the handler queue and releases whichever engines
     * exist.
     */
    public void release() throws LiveException {
        if (released) {
            throw new LiveException("released");
        }
        released = true;
        handler.removeCallbacksAndMessages(null);
        if (livePlayer != null) {
            livePlayer.release();
        }
        if (liveStreamer != null) {
            liveStreamer.release();
        }
    }

    /**
     * Leaves fullscreen first; returns false when the screen may close.
     */
    public boolean handleBackPressed() throws LiveException {
        if (released) {
            throw new LiveException("released");
        }
        // In LARGE style back is consumed and asks for portrait; the style itself changes when the
        // engine reports it.
        if (windowStyle == WindowStyle.LARGE) {
            if (callback != null) {
                callback.onOrientationStateChanged(true, false, false, false);
            }
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    public int getLiveState() {
        return liveState;
    }

    private void close() {
        // With an engine, closeLive or closePlay is called and the callback is not told here; only
        // with no engine, such as while a live is still being created, is onLiveClosed called
        // directly.
        if (liveStreamer != null && liveParams != null) {
            liveStreamer.closeLive();
        } else if (livePlayer != null) {
            livePlayer.closePlay();
        } else if (callback != null) {
            callback.onLiveClosed(liveParams);
        }
    }

    private void toggleFullscreen() {
        // Going to landscape sets only landscapeLocked, going back sets only rotateToPortrait;
        // windowStyle is not changed here.
        if (windowStyle == WindowStyle.NORMAL) {
            if (callback != null) {
                callback.onOrientationStateChanged(false, false, true, false);
            }
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            if (callback != null) {
                callback.onOrientationStateChanged(true, false, false, false);
            }
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void requestOrientation(int orientation) {
        // Without an Activity context the rotation request is skipped, although the callback has
        // already been told.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(orientation);
        }
    }

    private void setWindowStyle(WindowStyle style) {
        windowStyle = style;
        topBar.setVisibility(style == WindowStyle.NORMAL ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams lp = videoArea.getLayoutParams();
        // The normal style uses the fixed video height and shows the bar; any other style fills
        // the parent and hides it.
        lp.height = style == WindowStyle.NORMAL
                ? getResources().getDimensionPixelSize(R.dimen.live_video_height)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        videoArea.setLayoutParams(lp);
        fullscreenView.setText(style == WindowStyle.NORMAL ? R.string.live_fullscreen : R.string.live_exit_fullscreen);
    }

    /**
     * Where the area under the video starts: the bar and the video in the normal style.
     */
    private int getTopMargin() {
        // The same sum in every style: a 48 px bar and a 600 px video give 648.
        return getResources().getDimensionPixelSize(R.dimen.live_bar_height)
                + getResources().getDimensionPixelSize(R.dimen.live_video_height);
    }

    private void setLiveState(int state) {
        liveState = state;
        if (state == LIVE_STATE_LIVING) {
            stateView.setVisibility(View.GONE);
        } else {
            // Every state other than living or preparing shows the ended text.
            stateView.setText(state == LIVE_STATE_PREPARING ? R.string.live_preparing : R.string.live_ended);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    private void onStarted() {
        setLiveState(LIVE_STATE_LIVING);
        // Without a callback the state text still changes, but started is not recorded.
        if (callback == null) {
            return;
        }
        // A restart needs an earlier start and a resume since: start, pause, resume, start gives
        // onLiveStarted, then onLiveRestarted.
        if (started && restartPending) {
            restartPending = false;
            callback.onLiveRestarted(liveParams, windowStyle, liveState, getTopMargin());
        } else {
            started = true;
            callback.onLiveStarted(liveParams, windowStyle, liveState, getTopMargin());
        }
    }

    private void onEnded(String message) {
        setLiveState(LIVE_STATE_ENDED);
        if (message != null) {
            ToastUtil.showToast(getContext(), message);
        }
        if (callback != null) {
            callback.onLiveEnded(liveParams);
        }
    }

    private final LivePlayer.Listener playerListener = new LivePlayer.Listener() {
        @Override
        public void onStarted() {
            LiveController.this.onStarted();
        }

        @Override
        public void onStopped(boolean closedByUser) {
            // A user close reports onLiveClosed with no toast; any other stop shows the ended text
            // and ends the live.
            if (closedByUser) {
                if (callback != null) {
                    callback.onLiveClosed(liveParams);
                }
            } else {
                onEnded(getContext().getString(R.string.live_ended));
            }
        }

        @Override
        public void onError(String message) {
            onEnded(message);
        }

        @Override
        public void onWindowStyleChanged(WindowStyle style) {
            setWindowStyle(style);
        }
    };

    private final LiveStreamer.Listener streamerListener = new LiveStreamer.Listener() {
        @Override
        public void onStarted() {
            LiveController.this.onStarted();
        }

        @Override
        public void onStopped() {
            // The streamer stopping ends the live without a toast.
            onEnded(null);
        }

        @Override
        public void onError(String message) {
            onEnded(message);
        }

        @Override
        public void onWindowStyleChanged(WindowStyle style) {
            setWindowStyle(style);
        }
    };
}
