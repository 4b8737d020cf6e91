/*
 * Plays a recorded stream through the shared player held by LiveManager and shows it in a
 * TextureView next to two WebViews: one loads a whiteboard page, the other loads the viewer page
 * with the user's info added to its query. Startup runs from the intent extras through view setup
 * and listener registration to a camera permission request; a grant starts preparing the m3u8
 * stream, and onPrepared then starts or pauses it according to shouldPlay. A one-second progress
 * loop pushes position and duration to the operation bar and the viewer page. Each heartbeat arms
 * a ten-second timer that sends the next one. Video and whiteboard trade places between the doc
 * container and a draggable container on taps, swaps and orientation changes, and connectivity
 * changes show a toast that pauses playback until the user acts or Wi-Fi returns.
 */
package com.elnoren.mobile.rklive;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.HeartbeatListener;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerListener;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StatusBarUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Acts as its own listener for the operation bar, the toast and the JsBridge callback, so user
 * actions, toast buttons and page messages all arrive at the methods below.
 */
public class RkLiveReplayActivity extends RkBaseLiveActivity implements RkReplayOperationLayout.OperationListener, RkToastLayout.ToastListener, ReplayCallback {

    /**
     * Read from the "live_params" extra. It supplies the viewer URL, the m3u8 URL, and the stream
     * name and ids sent with each heartbeat.
     */
    private LiveParams liveParams;
    private String title;
    /**
     * Built once in readIntentExtras. The chat page loads it directly, and the whiteboard page's
     * address is derived from its protocol and host.
     */
    private String viewerUrl;
    private int statusBarHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * The 600 default is replaced in initScreenMetrics by a 16:9 height before any layout reads
     * it. For example, a 1080-pixel-wide screen gives 1080 × 9 / 16 = 607.5, which is truncated to
     * 607.
     */
    private int playerHeight = 600;

    private RelativeLayout docLayout;
    /**
     * Holds exactly one child at index 0, either shareWebView or videoTexture, while the drag
     * container's content view holds the other. Every swap removes index 0 from both before
     * re-adding, so this one-child-each rule must hold before any swap runs.
     */
    private RelativeLayout docContainer;
    private RelativeLayout chatContainer;
    private RkDragContainer videoContainer;
    private WebView shareWebView;
    private WebView chatWebView;
    private TextureView videoTexture;
    /**
     * Created from the texture's SurfaceTexture the first time it becomes available, and released
     * and nulled when it is destroyed. resetPlayer reattaches it after a reset.
     */
    private Surface videoSurface;
    private ProgressBar loadingBar;
    private RkReplayOperationLayout operationLayout;
    private RkToastLayout toastLayout;

    private final LivePlayerListener playerListener = new PlayerListener();
    private final JsBridge jsBridge = new JsBridge();
    /**
     * Holds only progressTask, so cancelProgressUpdate can remove that task without touching
     * anything else.
     */
    private final Handler progressHandler = new Handler();
    /**
     * Holds the heartbeat timer. removeCallbacksAndMessages(null) clears it entirely in
     * onHeartbeat, fetchPlayStream and cancelControlHide.
     */
    private final Handler controlHandler = new Handler();
    /**
     * Holds only the delayed drag-bounds setup, and onDestroy clears it so the runnable cannot
     * touch views after teardown.
     */
    private final Handler layoutHandler = new Handler();
    /**
     * Tracks the current layout so repeated orientation callbacks in the same orientation skip
     * rebuilding the views.
     */
    private RkWindowStyle windowStyle = RkWindowStyle.NORMAL;
    private RxPermissions permissionHelper;
    // Schedules the next play stream request ten seconds later.
    private HeartbeatListener liveListener = new HeartbeatListener() {
        @Override
        public void onHeartbeat() {
            // Clearing first leaves at most one pending check, even when heartbeats arrive faster
            // than every ten seconds.
            controlHandler.removeCallbacksAndMessages(null);
            controlHandler.postDelayed(
                    streamCheckTask,
                    10000L
            );
        }
    };
    private Runnable streamCheckTask = new Runnable() {
        @Override
        public void run() {
            fetchPlayStream();
        }
    };

    /**
     * A named instance lets removeCallbacks find and drop this exact runnable. updateProgress
     * reposts it, so the loop continues until it is removed or pauseAndSave stops it.
     */
    private class ProgressTask implements Runnable {
        @Override
        public void run() {
            updateProgress();
        }
    }

    private final ProgressTask progressTask = new ProgressTask();
    /**
     * Playback position in milliseconds. The progress loop refreshes it each second, pauseAndSave
     * saves it, and resumePlayback seeks to it. A value of 0 makes resume seek to the start, which
     * is how an ended replay restarts.
     */
    private long lastPosition;
    /**
     * Cleared while a connectivity toast is shown and set again by onOperate or a Wi-Fi
     * network. onPrepared reads it to choose start or pause, so a prepare that finishes during the
     * toast does not start playback.
     */
    private boolean shouldPlay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_replay);
        init();
    }

    /**
     * Order matters. bindViews needs the viewer URL, title and playerHeight set by
     * readIntentExtras. bindListeners needs the views. The permission request comes last so that
     * its grant finds the player that registerPlayerCallbacks initialised through LiveManager.
     */
    private void init() {
        readIntentExtras();
        bindViews();
        bindListeners();
        registerPlayerCallbacks();
        requestCameraPermission();
    }

    private void readIntentExtras() {
        liveParams = getIntent().getParcelableExtra("live_params");
        viewerUrl = buildViewerUrl();
        title = getIntent().getStringExtra("title");
        permissionHelper = new RxPermissions(this);
        // Must run before bindViews, because setupDocLayout sizes the doc layout from
        // playerHeight.
        initScreenMetrics();
    }

    private void requestCameraPermission() {
        // requestEach emits one Permission result per requested name, here just the camera.
        permissionHelper.requestEach("android.permission.CAMERA")
                .subscribe((Consumer<Permission>) permission -> onPermissionResult(permission));
    }

    private void onPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            // Playback starts only through this grant. A denial shows a message and leaves the
            // player unprepared.
            startPlayback(liveParams.getDownUrl().getM3u8Url());
        } else {
            ToastUtil.showToast(this, R.string.public_permission_camera);
        }
    }

    /**
     * Returns the viewer URL with its info parameter set to encodeUserInfo(), or "" when the URL
     * is empty or cannot be parsed. With no query, "?info=…" is appended. If an info parameter
     * exists, its value is replaced and the other parameters keep their order. Otherwise "&info=…"
     * is appended.
     */
    private String buildViewerUrl() {
        String url = liveParams.getViewerUrl();
        if (StringUtils3.isEmpty(url)) {
            return "";
        }
        try {
            URL urlObj = new URL(url);
            String query = urlObj.getQuery();
            if (StringUtils3.isEmpty(query)) {
                return url + "?info=" + encodeUserInfo();
            }
            StringBuilder builder = new StringBuilder();
            boolean found = false;
            String[] params = query.split("&");
            for (String param : params) {
                // indexOf(...) == 0 matches only a parameter named exactly info, so a parameter
                // like "userinfo=" is copied unchanged.
                if (param.indexOf("info=") == 0) {
                    found = true;
                    builder.append("info=").append(encodeUserInfo()).append("&");
                } else {
                    builder.append(param).append("&");
                }
            }
            if (found) {
                // Everything before the first "?" is kept as the base, and the trailing "&" left
                // by the loop is trimmed before the rebuilt query is joined to it.
                String base = url.split("\\?")[0];
                String params2 = builder.substring(0, builder.length() - 1);
                return base + "?" + params2;
            }
            return url + "&info=" + encodeUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a JSON object with uid, name and avatar, then Base64-encodes its UTF-8 bytes on one
     * line and URL-encodes the result. Any
     * exception, including a missing account, leaves the result as "".
     */
    private String encodeUserInfo() {
        String encoded = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", AccountManager.getInstance().getAccount().getUid());
            obj.put("name", AccountManager.getInstance().getAccount().getName());
            obj.put("avatar", AccountManager.getInstance().getAccount().getPic());
            byte[] bytes = obj.toString().getBytes("utf-8");
            // NO_WRAP keeps the Base64 text on one line, and URL encoding escapes the "+", "/" and
            // "=" it can contain so the value survives as a query parameter.
            encoded = URLEncoder.encode(Base64.encodeToString(bytes, Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    private void initScreenMetrics() {
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        // Screen width is taken as the player's width, and the height follows from the 16:9 ratio.
        playerHeight = (int) (screenWidth * 9.0F / 16.0F);
    }

    private void bindViews() {
        docLayout = (RelativeLayout) findViewById(R.id.rlo_doc);
        docContainer = (RelativeLayout) findViewById(R.id.doc_container);
        // The whiteboard view is created here, before setupChatWebView, so the doc container is
        // filled first.
        setupDocLayout();
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        operationLayout = (RkReplayOperationLayout) findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        // The title is shown, while the share and swap buttons are hidden on this screen.
        operationLayout
                .setTitle(title)
                .setShareVisible(false)
                .setSwapVisible(false);
        toastLayout = (RkToastLayout) findViewById(R.id.toast_layout);
        // Stays hidden until a connectivity change or a player error shows it.
        toastLayout.setVisibility(View.GONE);
        setupChatWebView();
        setupVideoView();
    }

    private void setupDocLayout() {
        setupShareWebView();
        RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The whiteboard view fills the doc container, and the surrounding layout is then fixed at
        // the 16:9 player height.
        docContainer.addView(shareWebView, docParams);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                playerHeight
        );
        docLayout.setLayoutParams(layoutParams);
    }

    private void setupChatWebView() {
        chatContainer = (RelativeLayout) findViewById(R.id.chat_container);
        chatWebView = new WebView(getApplicationContext());
        chatWebView.getSettings().setJavaScriptEnabled(true);
        String agent = chatWebView.getSettings().getUserAgentString();
        // Appends a fixed marker directly to the existing user agent, with no separator.
        chatWebView.getSettings().setUserAgentString(agent + "ElnoRenStudy");
        chatWebView.getSettings().setDomStorageEnabled(true);
        chatWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, so older versions keep their default
            // handling.
            chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        chatWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (chatWebView != null) {
                    // Once the viewer page finishes loading, its shareWhiteboard function is
                    // called. The null check skips the call after releaseChatWebView has run.
                    chatWebView.loadUrl("javascript:shareWhiteboard()");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
        // The same bridge object is exposed to both pages as "bridge". Its callback is set to this
        // activity in bindListeners, so calls from either page arrive at the ReplayCallback
        // methods.
        chatWebView.addJavascriptInterface(jsBridge, "bridge");
        if (chatWebView != null) {
            chatWebView.loadUrl(viewerUrl);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        chatWebView.setLayoutParams(layoutParams);
        chatContainer.addView(chatWebView);
    }

    private void setupVideoView() {
        // The texture starts in the draggable container, so video floats above while the
        // whiteboard fills the doc area.
        videoContainer = (RkDragContainer) findViewById(R.id.video_container);
        videoTexture = new TextureView(this);
        videoContainer.getContentView().addView(videoTexture);
        videoContainer.setVisibility(View.INVISIBLE);
        // getWidth and getHeight return 0 before the first layout pass, so the bounds are computed
        // after a delay and the container stays invisible until then. Example: a 1080 × 1920
        // screen with a 72-pixel status bar, playerHeight 607 and a 360 × 203 container gives 720,
        // 607, 0 and 1920 − 72 − 607 − 203 = 1038.
        layoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoContainer.setDragBounds(
                        screenWidth - videoContainer.getWidth(),
                        playerHeight,
                        0,
                        screenHeight - statusBarHeight - playerHeight - videoContainer.getHeight()
                );
                videoContainer.setVisibility(View.VISIBLE);
            }
        }, 300L);
    }

    private void setupShareWebView() {
        shareWebView = new WebView(getApplicationContext());
        shareWebView.getSettings().setJavaScriptEnabled(true);
        // Lets scripts on the whiteboard page open windows without a user gesture.
        shareWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        shareWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shareWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        shareWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        shareWebView.addJavascriptInterface(jsBridge, "bridge");
        if (shareWebView != null) {
            // The whiteboard page lives at a fixed path on the viewer URL's host. An empty
            // viewerUrl makes buildShareUrl return "".
            shareWebView.loadUrl(buildShareUrl(viewerUrl));
        }
    }

    /**
     * Keeps only the protocol and host, so any port, path and query in the viewer URL are dropped.
     * A malformed or empty URL makes new URL throw, and the method returns "".
     */
    private String buildShareUrl(String url) {
        try {
            URL u = new URL(url);
            return u.getProtocol() + "://" + u.getHost() + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void bindListeners() {
        jsBridge.setCallback(this);
        operationLayout.setListener(this);
        toastLayout.setListener(this);
        videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The surface is created only once per texture. If the player does not exist yet,
                // the surface is kept so resetPlayer can attach it later.
                if (videoSurface == null) {
                    videoSurface = new Surface(surface);
                    if (LiveManager.getInstance().hasPlayer()) {
                        LiveManager.getInstance().getPlayer().setSurface(videoSurface);
                        LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Scaling is reapplied on resize only while the video is playing.
                if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().getPlayer().isPlaying()) {
                    LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (LiveManager.getInstance().hasPlayer()) {
                    // The player is detached before the surface is released so it does not keep a
                    // released surface. Returning true lets TextureView release the SurfaceTexture
                    // itself.
                    LiveManager.getInstance().getPlayer().setSurface(null);
                }
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        videoContainer.setDragListener(new RkDragContainer.DragListener() {
            @Override
            public void onClick() {
                // Tapping the floating window swaps video and whiteboard through
                // swapVideoAndDocNow, which keeps the floating container visible.
                swapVideoAndDocNow();
            }
        });
    }

    private void registerPlayerCallbacks() {
        // Must run before startPlayback, whose hasPlayer check otherwise returns false and skips
        // playback.
        LiveManager.getInstance().init(this);
        LiveManager.getInstance().addPlayerListener(playerListener);
        LiveManager.getInstance().addHeartbeatListener(liveListener);
    }

    /**
     * Sends a heartbeat only for a logged-in, non-guest account with live params. Each onHeartbeat
     * response schedules the next call ten seconds later, so guests never start this loop.
     * Clearing the timer first prevents a queued check from firing as well.
     */
    private void fetchPlayStream() {
        if (liveParams != null && !AccountManager.getInstance().isGuest()) {
            controlHandler.removeCallbacksAndMessages(null);
            LiveManager.getInstance().sendHeartbeat(
                    AccountManager.getInstance().getAccount(),
                    liveParams.getStreamName(),
                    liveParams.getVdoid(),
                    liveParams.getCourseId()
            );
        }
    }

    /**
     * Does nothing for an empty URL or a missing player. The playing flag is set at once, while
     * the prepared flag waits for onPrepared, which then starts or pauses according to shouldPlay.
     */
    private void startPlayback(String url) {
        if (TextUtils.isEmpty(url) || !LiveManager.getInstance().hasPlayer()) {
            return;
        }
        LiveManager.getInstance().setDataSource(url);
        LiveManager.getInstance().getPlayer().prepareAsync();
        LiveManager.getInstance().setPlaying(true);
    }

    private void stopPlayback() {
        // Both flags are cleared before stopping, so updateProgress, resumePlayback and
        // pauseAndSave stop treating the player as prepared.
        LiveManager.getInstance().setPlaying(false);
        LiveManager.getInstance().setPrepared(false);
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().stop();
        }
    }

    private void cancelProgressUpdate() {
        progressHandler.removeCallbacks(progressTask);
    }

    // Refreshes the progress once a second; pauses when playback has reached the end.
    private void updateProgress() {
        // updateProgress is also called directly from resumePlayback, so removing the pending task
        // first keeps a single loop instead of two running side by side.
        progressHandler.removeCallbacks(progressTask);
        // End check. With duration 60,000 ms and position 59,600 ms, 400 < 500, so playback pauses
        // and the loop ends without reposting. A zero duration, as before prepare finishes, never
        // triggers it.
        if (LiveManager.getInstance().isPrepared() && LiveManager.getInstance().hasPlayer()
                && LiveManager.getInstance().getPlayer().getDuration() > 0L
                && LiveManager.getInstance().getPlayer().getDuration() - LiveManager.getInstance().getPlayer()
                .getCurrentPosition() < 500L) {
            pauseAndSave();
            return;
        }
        if (LiveManager.getInstance().hasPlayer()) {
            lastPosition = LiveManager.getInstance().getPlayer().getCurrentPosition();
            operationLayout.setProgress(LiveManager.getInstance().getPlayer().getCurrentPosition());
            operationLayout.setDuration(LiveManager.getInstance().getPlayer().getDuration());
            if (LiveManager.getInstance().getPlayer().getDuration() > 0L && chatWebView != null) {
                // Seconds come from integer division, so 59,600 ms is sent as "59". The call is
                // skipped while the duration is still 0.
                chatWebView.loadUrl("javascript:onPlaybackTurnseqCallback('"
                        + LiveManager.getInstance().getPlayer().getCurrentPosition() / 1000L
                        + "', '"
                        + LiveManager.getInstance().getPlayer().getDuration() / 1000L
                        + "')");
            }
        }
        // Reposts every second until pauseAndSave or cancelProgressUpdate removes it.
        progressHandler.postDelayed(progressTask, 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }

    /**
     * The player is started only once prepared, then sought to lastPosition, or to 0 when nothing
     * was saved or playback had ended. The progress loop and the heartbeat are restarted on every
     * call.
     */
    private void resumePlayback() {
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isPrepared()) {
            LiveManager.getInstance().getPlayer().start();
        }
        // The bar shows playing even when the player is not yet prepared and start was skipped.
        operationLayout.setPlaying(true);
        if (lastPosition > 0L) {
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().seekTo(lastPosition);
            }
        } else if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().seekTo(0L);
        }
        if (LiveManager.getInstance().hasPlayer()) {
            operationLayout.setDuration(LiveManager.getInstance().getPlayer().getDuration());
        }
        updateProgress();
        fetchPlayStream();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position and stops both loops whenever the activity leaves the foreground.
        pauseAndSave();
    }

    /**
     * Pauses a prepared player, saves where playback stood, and stops the progress loop and
     * heartbeat timer. Within 500 ms of the end, the bar is filled to the duration and
     * lastPosition is reset to 0, so the next resume starts from the beginning.
     */
    private void pauseAndSave() {
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isPrepared()) {
            LiveManager.getInstance().getPlayer().pause();
        }
        operationLayout.setPlaying(false);
        // Example: paused at 119,700 ms of a 120,000 ms replay leaves 300 < 500, so the end branch
        // runs. At 50,000 ms the position is saved as is.
        if (LiveManager.getInstance().hasPlayer() && !LiveManager.getInstance().getPlayer().isPlaying()
                && LiveManager.getInstance().getPlayer().getDuration() - LiveManager.getInstance().getPlayer()
                .getCurrentPosition() < 500L) {
            operationLayout.setProgress(LiveManager.getInstance().getPlayer().getDuration());
            lastPosition = 0L;
        } else if (LiveManager.getInstance().hasPlayer()) {
            lastPosition = LiveManager.getInstance().getPlayer().getCurrentPosition();
        }
        if (LiveManager.getInstance().hasPlayer()) {
            operationLayout.setDuration(LiveManager.getInstance().getPlayer().getDuration());
        }
        cancelProgressUpdate();
        // controlHandler holds the heartbeat timer, so this also stops the heartbeat loop until
        // resumePlayback calls fetchPlayStream.
        cancelControlHide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseChatWebView();
        releaseShareWebView();
        // Drops the delayed drag-bounds runnable, which would otherwise touch the views after
        // destroy.
        layoutHandler.removeCallbacksAndMessages(null);
        cancelControlHide();
        // The listener is removed before LiveManager is released, so no player callback reaches
        // this activity's views during release.
        LiveManager.getInstance().removePlayerListener(playerListener);
        LiveManager.getInstance().release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void cancelControlHide() {
        controlHandler.removeCallbacksAndMessages(null);
    }

    private void releaseChatWebView() {
        if (chatWebView != null) {
            // An empty page replaces the loaded content and history is cleared. The view is then
            // detached from its parent before destroy.
            chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            chatWebView.clearHistory();
            ViewParent parent = chatWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(chatWebView);
            }
            chatWebView.destroy();
            // Setting the field to null makes the null checks in onPageFinished, updateProgress
            // and onShowStatusChanged skip later calls.
            chatWebView = null;
        }
    }

    private void releaseShareWebView() {
        if (shareWebView != null) {
            shareWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            shareWebView.clearHistory();
            ViewParent parent = shareWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(shareWebView);
            }
            shareWebView.destroy();
            // Setting the field to null makes onMessageReceived skip messages that arrive after
            // teardown.
            shareWebView = null;
        }
    }

    @Override
    public void onBack() {
        // In the normal window, back stops playback and closes the screen. In the large window it
        // stays on screen and asks JsBridge to unlock landscape if it is locked, otherwise to
        // switch to portrait.
        if (windowStyle == RkWindowStyle.NORMAL) {
            stopPlayback();
            finish();
            return;
        }
        if (JsBridge.isLandscapeLocked()) {
            JsBridge.unlockLandscape();
        } else {
            JsBridge.switchToPortrait();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void onSwapVideoDoc() {
        // The doc container's first child decides the direction. Passing false when the video
        // moves into the doc area hides the floating container, which now holds the whiteboard.
        // Passing true shows it again when the whiteboard returns.
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoTexture);
            videoContainer.getContentView().addView(shareWebView);
            onShowStatusChanged(false);
            operationLayout.setVideoShown(true);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(shareWebView);
            videoContainer.getContentView().addView(videoTexture);
            onShowStatusChanged(true);
            operationLayout.setVideoShown(true);
        }
    }

    @Override
    public void setVideoVisible(boolean visible) {
        // Makes sure the whiteboard is in the doc area and the video in the floating container,
        // then shows or hides the floating video. Called on the UI thread, runOnUiThread in
        // onShowStatusChanged runs at once, so the visibility set next is the one that remains.
        if (docContainer.getChildAt(0) instanceof WebView) {
            onShowStatusChanged(true);
            videoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(shareWebView);
            videoContainer.getContentView().addView(videoTexture);
            onShowStatusChanged(true);
            videoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShare() {
        // Guests cannot share. The attachment is wrapped with source type 9 and handed to
        // ForwardHelper.
        if (!AccountManager.getInstance().isGuest()) {
            Attachment attachment = ForwardHelper.createAttachment(liveParams, title);
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(attachment);
            ForwardHelper.forward(this, sourceData);
        }
    }

    @Override
    public void onPlayToggled(boolean playing) {
        // Playing resumes from lastPosition and restarts both loops. Pausing saves the position
        // and stops them.
        if (playing) {
            resumePlayback();
        } else {
            pauseAndSave();
        }
    }

    @Override
    public void onDanmaku() {
        JsBridge.toggleDanmaku();
    }

    @Override
    public void onCourseChanged(boolean enabled) {
    }

    @Override
    public void onDocChanged(boolean fullscreen) {
    }

    @Override
    public void onSeek(long position) {
        if (LiveManager.getInstance().hasPlayer() && !LiveManager.getInstance().getPlayer().isPlaying()
                && LiveManager.getInstance().getPlayer().getDuration() - position < 500L) {
            lastPosition = 0L;
        } else {
            lastPosition = position;
        }
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().seekTo(position);
            operationLayout.setProgress(position).setDuration(LiveManager.getInstance().getPlayer().getDuration());
        }
    }

    @Override
    public void onSpeedChange(float speed) {
        if (LiveManager.getInstance().hasPlayer()) {
            // Silently ignored when no player exists.
            LiveManager.getInstance().getPlayer().setSpeed(speed);
        }
    }

    @Override
    public void onPlayingChanged(boolean visible) {
    }

    @Override
    public void onSeekDelta(float ratio) {
        int seekSeconds = 60;
        // Moves lastPosition by 60 seconds × ratio, so a ratio of 0.5 adds 30 seconds and −1
        // subtracts 60. The
        // result is clamped to at least 0 and, when a player exists, to at most the duration.
        lastPosition = (long) (lastPosition + seekSeconds * 1000L * ratio);
        // Example: lastPosition 10,000 ms with ratio −0.5 gives 10,000 − 30,000 = −20,000, which
        // becomes 0. The base is lastPosition as the progress loop last stored it, so it can be up
        // to a second old.
        if (lastPosition < 0L) {
            lastPosition = 0L;
        }
        if (LiveManager.getInstance().hasPlayer()) {
            if (lastPosition > LiveManager.getInstance().getPlayer().getDuration()) {
                lastPosition = LiveManager.getInstance().getPlayer().getDuration();
            }
            String current = TimeFormatter.formatDuration(lastPosition);
            String duration = TimeFormatter.formatDuration(LiveManager.getInstance().getPlayer().getDuration());
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().seekTo(lastPosition);
            }
            // The time text reads "current/duration", both formatted by TimeFormatter, and the bar
            // is moved to the clamped position.
            operationLayout.setTimeText(current + "/" + duration).setProgress(lastPosition)
                    .setDuration(LiveManager.getInstance().getPlayer().getDuration());
        }
    }

    @Override
    public void onExit() {
        // Stops the player before finishing, as back does in the normal window.
        stopPlayback();
        finish();
    }

    @Override
    public void onOperate(int type) {
        if (2 == type) {
            shouldPlay = true;
            resumePlayback();
        } else if (1 == type) {
            shouldPlay = true;
            reloadMediaSource();
        }
        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the player's current data source in accurate mode. It does nothing without a player.
     */
    private void reloadMediaSource() {
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().reload(
                    LiveManager.getInstance().getPlayer().getDataSource(),
                    false,
                    KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE
            );
        }
    }

    /**
     * Soft-resets the player, sets the same data source again and prepares it, then reattaches
     * videoSurface if the texture has one. onPrepared later starts or pauses according to
     * shouldPlay. If setDataSource throws IOException, prepare and reattach are skipped and the
     * exception is only printed.
     */
    private void resetPlayer() {
        try {
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().softReset();
                LiveManager.getInstance().getPlayer().setDataSource(LiveManager.getInstance().getPlayer().getDataSource());
                LiveManager.getInstance().getPlayer().prepareAsync();
                if (videoSurface != null) {
                    LiveManager.getInstance().getPlayer().setSurface(videoSurface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(final String message) {
        // WebView methods must be called on the UI thread, so the call is posted there.
        // JSONObject.quote wraps the message in quotes and escapes quotes and backslashes, so it
        // forms a valid JavaScript string argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shareWebView != null) {
                    shareWebView.loadUrl("javascript:onMsgRecive(" + JSONObject.quote(message) + ")");
                }
            }
        });
    }

    @Override
    public void onShowStatusChanged(final boolean isWhiteboard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isWhiteboard) {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + "1" + "')");
                    }
                    videoContainer.setVisibility(View.VISIBLE);
                } else {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + "0" + "')");
                    }
                    videoContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same exchange as onSwapVideoDoc, but it passes true in both directions, so the floating
     * container stays visible after a tap-triggered swap.
     */
    private void swapVideoAndDocNow() {
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoTexture);
            videoContainer.getContentView().addView(shareWebView);
            onShowStatusChanged(true);
            operationLayout.setVideoShown(true);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(shareWebView);
            videoContainer.getContentView().addView(videoTexture);
            onShowStatusChanged(true);
            operationLayout.setVideoShown(true);
        }
    }

    @Override
    protected void onPortrait() {
        super.onPortrait();
        // Acts only when leaving the large window, so repeated portrait callbacks do nothing.
        if (windowStyle == RkWindowStyle.NORMAL) {
            return;
        }
        layoutNormalWindow();
    }

    /**
     * Restores the portrait layout: the doc layout at the 16:9 height, the chat visible, and drag
     * bounds from the portrait screen size. windowStyle is set before the early return, so an
     * empty container still marks the window NORMAL without changing the layout.
     */
    private void layoutNormalWindow() {
        windowStyle = RkWindowStyle.NORMAL;
        int width = screenWidth;
        int height = screenHeight;
        RelativeLayout.LayoutParams docParams;
        // With the video already in the doc area, both views are re-added to the same containers
        // they were in.
        if (docContainer.getChildAt(0) instanceof TextureView) {
            if (docContainer.getChildCount() <= 0 || videoContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoTexture);
            videoContainer.getContentView().addView(shareWebView);
            docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    playerHeight
            );
            docLayout.setLayoutParams(docParams);
            onShowStatusChanged(true);
            chatContainer.setVisibility(View.VISIBLE);
            videoContainer.setDragBounds(
                    width - videoContainer.getWidth(),
                    playerHeight,
                    0,
                    height - statusBarHeight - playerHeight - videoContainer.getHeight()
            );
        } else {
            docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    playerHeight
            );
            docLayout.setLayoutParams(docParams);
            onShowStatusChanged(true);
            chatContainer.setVisibility(View.VISIBLE);
            videoContainer.setDragBounds(
                    width - videoContainer.getWidth(),
                    playerHeight,
                    0,
                    height - statusBarHeight - playerHeight - videoContainer.getHeight()
            );
        }
        // The fullscreen button returns in the normal window and the lock button stays hidden.
        operationLayout.setLockVisible(false).setFullScreenVisible(true).setVideoShown(true);
    }

    @Override
    protected void onLandscape() {
        super.onLandscape();
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        // Skips the rebuild when the window is already LARGE.
        layoutLargeWindow();
    }

    /**
     * Switches to the landscape layout: the whiteboard fills the screen, the video floats and the
     * chat is hidden. Width and height take screenHeight and screenWidth swapped, treating the
     * onCreate measurements as portrait. Example: height 1920, container 360 wide, 20 dp = 60 px
     * gives a first bound of 1920 − 360 − 60 = 1500.
     */
    private void layoutLargeWindow() {
        windowStyle = RkWindowStyle.LARGE;
        int width = screenHeight;
        int height = screenWidth;
        RelativeLayout.LayoutParams docParams;
        // When the whiteboard is already in the doc area, only the sizes and bounds change.
        // Otherwise the views are swapped first, unless either container is empty, in which case
        // the method returns with windowStyle already LARGE.
        if (docContainer.getChildAt(0) instanceof WebView) {
            docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            docLayout.setLayoutParams(docParams);
            onShowStatusChanged(true);
            videoContainer.setDragBounds(
                    width - videoContainer.getWidth() - DisplayUtils.dp2px(this, 20.0F),
                    height - statusBarHeight - videoContainer.getHeight() - DisplayUtils.dp2px(this, 50.0F),
                    DisplayUtils.dp2px(this, 20.0F),
                    DisplayUtils.dp2px(this, 50.0F)
            );
            // The chat page is hidden in landscape and shown again by layoutNormalWindow.
            chatContainer.setVisibility(View.GONE);
        } else {
            if (docContainer.getChildCount() <= 0 || videoContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(shareWebView);
            videoContainer.getContentView().addView(videoTexture);
            docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            docLayout.setLayoutParams(docParams);
            onShowStatusChanged(true);
            videoContainer.setDragBounds(
                    width - videoContainer.getWidth() - DisplayUtils.dp2px(this, 20.0F),
                    height - statusBarHeight - videoContainer.getHeight() - DisplayUtils.dp2px(this, 50.0F),
                    DisplayUtils.dp2px(this, 20.0F),
                    DisplayUtils.dp2px(this, 50.0F)
            );
            chatContainer.setVisibility(View.GONE);
        }
        // The fullscreen button is hidden in the large window.
        operationLayout.setLockVisible(false).setFullScreenVisible(false).setVideoShown(true);
    }

    @Override
    protected void onReverseLandscape() {
        super.onReverseLandscape();
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        // Reverse landscape uses the same large layout as landscape.
        layoutLargeWindow();
    }

    @Override
    protected void onConnectivityChanged(boolean hasNetwork, boolean isWifi) {
        super.onConnectivityChanged(hasNetwork, isWifi);
        // No network and a non-Wi-Fi connection both show a toast and pause. Only Wi-Fi resumes.
        if (!hasNetwork) {
            // The operation bar is hidden while the toast shows, and onOperate or a return to
            // Wi-Fi brings it back.
            operationLayout.setVisibility(View.GONE);
            toastLayout
                    .setContent(R.string.cc_no_network)
                    .setOperateText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            shouldPlay = false;
            pauseAndSave();
        } else if (!isWifi) {
            operationLayout.setVisibility(View.GONE);
            toastLayout
                    .setContent(R.string.cc_is_wifi)
                    .setOperateText(R.string.cc_go_on);
            toastLayout.setVisibility(View.VISIBLE);
            shouldPlay = false;
            pauseAndSave();
        } else {
            operationLayout.setVisibility(View.VISIBLE);
            toastLayout.setVisibility(View.GONE);
            shouldPlay = true;
            resumePlayback();
            // After resuming on Wi-Fi, the player is re-prepared when LiveManager reports it needs
            // a reset. Because shouldPlay is already true, the following onPrepared starts
            // playback.
            if (LiveManager.getInstance().needsReset()) {
                resetPlayer();
            }
        }
    }

    /**
     * Receives player events from LiveManager and drives the loading bar, the prepared state,
     * video size and error handling.
     */
    private class PlayerListener implements LivePlayerListener {

        @Override
        public void onError(int what, int extra) {
            // Two error codes show the toast with the code in its text and a reload button, one
            // code triggers resetPlayer, and any other code is ignored.
            switch (what) {
                case -10004:
                case -10002:
                    toastLayout
                            .setContent("连接直播出错 (" + what + ")")
                            .setOperateText(R.string.cc_reload);
                    toastLayout.setVisibility(View.VISIBLE);
                    break;
                case -1004:
                    resetPlayer();
                    break;
            }
        }

        @Override
        public void onLoadingStart() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingEnd() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onBufferStart() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the loading bar and reloads the same data source in accurate mode, the same reload
         * onOperate type 1 uses.
         */
        public void onPlayerReload() {
            loadingBar.setVisibility(View.VISIBLE);
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().reload(
                        LiveManager.getInstance().getPlayer().getDataSource(),
                        false,
                        KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE
                );
            }
        }

        @Override
        public void onBufferEnd() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onPrepared() {
            // The prepared flag is set first, because resumePlayback, pauseAndSave and
            // updateProgress only act on a prepared player.
            LiveManager.getInstance().setPrepared(true);
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().setVideoWidth(LiveManager.getInstance().getPlayer().getVideoWidth());
                LiveManager.getInstance().setVideoHeight(LiveManager.getInstance().getPlayer().getVideoHeight());
                LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                // Starts the player unless a connectivity toast cleared shouldPlay, in which case
                // it pauses so playback stays stopped until the user acts or Wi-Fi returns.
                if (shouldPlay) {
                    LiveManager.getInstance().getPlayer().start();
                } else if (LiveManager.getInstance().isPrepared()) {
                    LiveManager.getInstance().getPlayer().pause();
                }
            }
            // Hidden once prepare finishes, whether playback started or stayed paused.
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Sizes of zero or below are ignored, leaving the stored size unchanged.
            if (width <= 0 || height <= 0) {
                return;
            }
            // The stored size and scaling change only when the reported size differs from the
            // stored one. The new values are read from mp.
            if (width != LiveManager.getInstance().getVideoWidth() || height != LiveManager.getInstance().getVideoHeight()) {
                LiveManager.getInstance().setVideoWidth(mp.getVideoWidth());
                LiveManager.getInstance().setVideoHeight(mp.getVideoHeight());
                if (LiveManager.getInstance().hasPlayer()) {
                    LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }
    }
}
