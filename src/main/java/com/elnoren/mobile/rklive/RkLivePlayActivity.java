/*
 * Shows a live stream on one screen made of a doc area, a chat web page and a draggable floating
 * window, with the video TextureView and the document WebView trading places between the doc area
 * and the floating window. Playback, heartbeats and live status all go through the LiveManager
 * singleton: listeners are added during onCreate, a camera permission grant or a status reply
 * starts the player, and onDestroy removes the listeners again. Two 10-second loops, a status
 * query on statusHandler and a heartbeat on accountHandler, are restarted in onResume and cleared
 * in onPause, and each reply reschedules only while the foreground flag is set. Orientation
 * callbacks switch between the NORMAL and LARGE window styles, and connectivity changes pause or
 * resume playback through the same helpers the lifecycle uses.
 */
package com.elnoren.mobile.rklive;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerListener;
import com.elnoren.mobile.live.LiveStatusListener;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StatusBarUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Registers itself in bindListeners as the listener of the operation bar, the error toast and
 * jsBridge, so button taps, toast actions and bridge events all end up in methods of this
 * activity.
 */
public class RkLivePlayActivity extends RkBaseLiveActivity implements RkPlayOperationLayout.OperationListener, RkToastLayout.ToastListener, ReplayCallback {
    /**
     * Status value that onLiveStatus treats as carrying no change: it skips every UI and playback
     * branch and only reschedules the next query.
     */
    private static final int NO_ACTION_CODE = 3856;

    /**
     * 摄像头请求器
     */
    private RxPermissions permissionRequester;

    /**
     * 文档区域
     */
    private RelativeLayout docLayout;
    /**
     * 文档容器，用来管理文档WEB和视频窗口，保证可以切换
     */
    private RelativeLayout docContainer;

    /**
     * 加载圈
     */
    private ProgressBar loadingProgress;
    /**
     * 操作UI
     */
    private RkPlayOperationLayout operationLayout;

    /**
     * 异常提示UI
     */
    private RkToastLayout toastLayout;

    /**
     * 视频内容
     */
    private TextureView videoTextureView;
    /**
     * 视频尺寸
     */
    private int videoHeight = 600;
    /**
     * 视频渲染表面
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Wraps surfaceTexture for the player. It is created once when the texture becomes available
     * and released and nulled when the texture is destroyed, so a non-null value means there is a
     * live surface to hand to the player.
     */
    private Surface surface;

    /**
     * 聊天Web容器
     */
    private RelativeLayout chatContainer;
    /**
     * Built in code and added to chatContainer by hand, so releaseChatWebView has to detach and
     * destroy it.
     */
    private WebView chatWebView;

    /**
     * 拖拽容器
     */
    private RkDragContainer dragContainer;

    /**
     * 互动WEB
     */
    private WebView docWebView;

    /**
     * 开播参数
     */
    private LiveParams liveParams;

    /**
     * 标题
     */
    private String title;

    /**
     * 看播URL
     */
    private String viewerUrl;

    /**
     * 状态栏高度，需要刨除，方便计算
     */
    private int statusBarHeight;
    /**
     * 屏幕高宽，方便计算位置
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Routes player events (loading, buffering, errors, preparation, size changes) to the spinner,
     * the toast and the player's scaling. It is added to LiveManager in
     * registerLivePlayerCallbacks and removed in onDestroy.
     */
    private final LivePlayerListener playerListener = new PlayerEventListener();

    /**
     * JS通信桥
     */
    private final JsBridge jsBridge = new JsBridge();

    /**
     * 用来更新UI
     */
    private final Handler uiHandler = new Handler();

    /**
     * 状态查询和在线上报分开使用
     */
    private final Handler statusHandler = new Handler();
    /**
     * Runs the heartbeat loop on its own handler, apart from statusHandler, so that
     * removeCallbacksAndMessages(null) on one loop never cancels the other.
     */
    private final Handler accountHandler = new Handler();
    /**
     * onPortrait, onLandscape and onReverseLandscape compare against this so a layout is rebuilt
     * only when the style actually changes, and onClose uses it to choose between leaving the
     * screen and changing orientation.
     */
    private RkWindowStyle windowStyle = RkWindowStyle.NORMAL;

    /**
     * True between onResume and onPause. Poll replies reschedule only while it is set.
     */
    private boolean foreground;

    /**
     * Closes the heartbeat loop: enterLiveRoom sends a heartbeat, LiveManager reports back here,
     * and this schedules the next enterLiveRoom 10 s later, but only while foreground.
     */
    private HeartbeatListener heartbeatListener = new HeartbeatListener() {
        @Override
        public void onHeartbeat() {
            if (!foreground) {
                return;
            }
            // Clearing first keeps at most one pending poll, even if several heartbeat replies
            // arrive close together.
            accountHandler.removeCallbacksAndMessages(null);
            accountHandler.postDelayed(accountPollRunnable, 10000L);
        }
    };

    /**
     * Posted on accountHandler; each run sends one heartbeat, and the reply to it schedules the
     * next run.
     */
    private Runnable accountPollRunnable = new Runnable() {
        @Override
        public void run() {
            enterLiveRoom();
        }
    };

    private LiveStatusListener liveStatusListener = new LiveStatusListener() {
        @Override
        public void onLiveStatus(String streamName, int status) {
            // Once the activity is finishing the reply is dropped, so the loop stops here.
            if (ActivityUtils.isFinishing(RkLivePlayActivity.this)) {
                return;
            }
            // Replies for another stream, or arriving before liveParams is set, return early and
            // therefore schedule no further query.
            if (liveParams == null || !StringUtils3.isEqual(streamName, liveParams.getStreamName())) {
                return;
            }

            if (status != NO_ACTION_CODE) {
                // For the user's own stream the reply never touches playback, the spinner or the
                // toast; only the next query is scheduled.
                if (isOwnLive(liveParams)) {
                    if (status != 4 && foreground) {
                        statusHandler.removeCallbacksAndMessages(null);
                        statusHandler.postDelayed(statusPollRunnable, 10000L);
                    }
                    return;
                }
                // Status 0 shows the spinner and stops the player; the spinner stays until a later
                // status or player event hides it.
                if (status == 0) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    stopPlayback();
                } else if (status == 1) {
                    // Starts only when LiveManager is not already playing, so a status 1 reply
                    // repeated every 10 s does not reset a running stream. startPlayback only
                    // calls prepareAsync, so the spinner is hidden before playback has begun;
                    // later player events decide its state.
                    if (!LiveManager.getInstance().isPlaying()) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        startPlayback();
                        loadingProgress.setVisibility(View.GONE);
                    }
                } else if (status == 3) {
                    loadingProgress.setVisibility(View.GONE);
                    toastLayout.setContent(R.string.ys_lining)
                            .setOperateText(R.string.cc_reload);
                    toastLayout.setVisibility(View.VISIBLE);
                    stopPlayback();
                } else if (status == 4) {
                    loadingProgress.setVisibility(View.GONE);
                    toastLayout.setContent(R.string.ys_live_finish)
                            .setOperateText(R.string.comment_closed);
                    toastLayout.setVisibility(View.VISIBLE);
                    dragContainer.setLiveFinished(true);
                    stopPlayback();
                }
            }
            // Status 4 is the one value that ends the poll loop, since nothing else reposts
            // statusPollRunnable. While in the foreground, every other status schedules another
            // query in 10 s, including NO_ACTION_CODE and the own-stream case.
            if (status != 4 && foreground) {
                statusHandler.removeCallbacksAndMessages(null);
                statusHandler.postDelayed(statusPollRunnable, 10000L);
            }
        }
    };

    /**
     * Posted on statusHandler; each run issues one status query, and liveStatusListener schedules
     * the next run when the reply arrives.
     */
    private final Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            reportWatching();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag set here is cleared again at the end of onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_play);
        initComponents();
    }

    /**
     * Order matters: intent data is read first because the web views load viewerUrl, the operation
     * bar shows title and the doc area uses videoHeight; listeners need the views; the permission
     * request comes last because a grant calls startPlayback, which should run after
     * LiveManager.init.
     */
    private void initComponents() {
        readIntentParams();
        bindViews();
        bindListeners();
        registerLivePlayerCallbacks();
        requestCameraPermission();
    }

    private void readIntentParams() {
        // buildViewerUrl reads liveParams on its next line, so it has to be assigned first.
        liveParams = getIntent().getParcelableExtra("live_params");
        viewerUrl = buildViewerUrl();
        title = getIntent().getStringExtra("title");
        permissionRequester = new RxPermissions(this);
        computeScreenSizes();
    }

    private void requestCameraPermission() {
        // requestEach emits one Permission per requested permission, here only CAMERA. A grant
        // starts playback at once; a denial only shows a toast, and playback is not started from
        // this path.
        permissionRequester.requestEach(Manifest.permission.CAMERA)
                .subscribe(permission -> onCameraPermissionResult(permission));
    }

    private void onCameraPermissionResult(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
        if (permission.granted) {
            startPlayback();
        } else {
            ToastUtil.showToast(RkLivePlayActivity.this, R.string.public_permission_camera);
        }
    }

    private String buildViewerUrl() {
        String url = liveParams.getViewerUrl();
        if (StringUtils3.isEmpty(url)) {
            return "";
        }
        try {
            URL urlObject = new URL(url);
            String query = urlObject.getQuery();
            if (StringUtils3.isEmpty(query)) {
                return url + "?info=" + buildUserInfoParam();
            }
            boolean hasInfo = false;
            StringBuilder queryBuilder = new StringBuilder();
            for (String q : query.split("&")) {
                // Matches only a parameter named exactly info, because the text has to start at
                // position 0: xinfo=1 is copied through unchanged.
                if (q.indexOf("info=") == 0) {
                    queryBuilder.append("info=");
                    queryBuilder.append(buildUserInfoParam());
                    queryBuilder.append("&");
                    hasInfo = true;
                } else {
                    queryBuilder.append(q).append("&");
                }
            }

            if (hasInfo) {
                // The builder ends with a trailing ampersand that the substring drops; everything
                // before the first question mark is reused as the base, so the rebuilt query
                // replaces the original one.
                return url.split("\\?")[0] + "?" + queryBuilder.substring(0, queryBuilder.length() - 1);
            } else {
                return url + "&info=" + buildUserInfoParam();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the info value: a JSON object with uid, name and avatar, turned into UTF-8 bytes,
     * Base64 without line breaks, then URL-encoded because Base64 output can contain plus, slash
     * and equals signs that would otherwise read as query syntax. Any exception leaves the result
     * empty.
     */
    private String buildUserInfoParam() {
        String param = "";
        try {
            JSONObject data = new JSONObject();
            data.put("uid", AccountManager.getInstance().getAccount().getUid());
            data.put("name", AccountManager.getInstance().getAccount().getName());
            data.put("avatar", AccountManager.getInstance().getAccount().getPic());
            param = URLEncoder.encode(Base64.encodeToString(data.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Measured once at creation; every later layout step reuses these numbers instead of measuring
     * again.
     */
    private void computeScreenSizes() {
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        // Sixteen-by-nine height for the full width: a 1080 px wide screen gives 1080 * 9 / 16 =
        // 607.5, truncated to 607.
        videoHeight = (int) (screenWidth * 9.0F / 16.0F);
    }

    private void bindViews() {
        docLayout = findViewById(R.id.rlo_doc);
        docContainer = findViewById(R.id.doc_container);

        // The doc WebView is added before anything else so child 0 of docContainer starts as a
        // WebView; swapVideoAndDoc and the orientation handlers read child 0's type to tell which
        // arrangement is active.
        attachDocWebView();

        loadingProgress = findViewById(R.id.pb_loading);
        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        operationLayout.setTitle(title)
                .showExitButton(false)
                .showPlayButton(false);

        toastLayout = findViewById(R.id.toast_layout);
        // Starts hidden; status, error and connectivity handlers show it when needed.
        toastLayout.setVisibility(View.GONE);

        setupChatWebView();

        setupVideoView();
    }

    private void attachDocWebView() {
        createDocWebView();
        docContainer.addView(docWebView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The doc area starts at the 16:9 height; switchToLargeLayout stretches it to match parent
        // and restoreNormalLayout sets this height back.
        docLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight));

    }


    private void setupChatWebView() {
        chatContainer = findViewById(R.id.chat_container);
        chatWebView = new WebView(getApplicationContext());
        chatWebView.getSettings().setJavaScriptEnabled(true);
        String UA = chatWebView.getSettings().getUserAgentString();
        chatWebView.getSettings().setUserAgentString(UA + "LearnHub");
        chatWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        chatWebView.getSettings().setDomStorageEnabled(true);
        // 适应屏幕大小
        chatWebView.getSettings().setUseWideViewPort(true);
        //允许混合使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        chatWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (chatWebView != null) {
                    chatWebView.loadUrl("javascript:shareWhiteboard()");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A TLS certificate error cancels the load instead of proceeding; the doc WebView
                // does the same.
                handler.cancel();
            }
        });
        // The same jsBridge object is exposed as bridge to both the chat and the doc page, so
        // calls from either page reach the single callback set in bindListeners.
        chatWebView.addJavascriptInterface(jsBridge, "bridge");
        chatWebView.loadUrl(viewerUrl);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        chatWebView.setLayoutParams(params);
        chatContainer.addView(chatWebView);
    }

    /**
     * The video starts inside the draggable floating window. The window stays invisible until its
     * drag bounds are set, which waits 300 ms because getWidth and getHeight return 0 before the
     * view has been laid out.
     */
    private void setupVideoView() {
        dragContainer = findViewById(R.id.video_container);
        videoTextureView = new TextureView(this);
        dragContainer.getContentView().addView(videoTextureView);
        dragContainer.setVisibility(View.INVISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a 1080 x 1920 screen, a 60 px status bar, a videoHeight of 607 and a 300 x
                // 200 container, the arguments are 780, 607, 0 and 1920 - 60 - 607 - 200 = 1053.
                dragContainer.setDragBounds(
                        screenWidth - dragContainer.getWidth(),
                        videoHeight,
                        0,
                        screenHeight - statusBarHeight - videoHeight - dragContainer.getHeight());
                dragContainer.setVisibility(View.VISIBLE);
            }
        }, 300L);
    }

    private void createDocWebView() {
        docWebView = new WebView(getApplicationContext());
        docWebView.getSettings().setJavaScriptEnabled(true);
        docWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        docWebView.getSettings().setUseWideViewPort(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            docWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        docWebView.setWebViewClient(new WebViewClient() {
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

        docWebView.addJavascriptInterface(jsBridge, "bridge");
        // Loads the share page derived from viewerUrl, so viewerUrl must already be built when
        // this runs.
        docWebView.loadUrl(buildShareUrl(viewerUrl));
    }

    private String buildShareUrl(String viewerUrl) {
        try {
            URL viewerUrlObject = new URL(viewerUrl);
            return viewerUrlObject.getProtocol() + "://" + viewerUrlObject.getHost() + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Makes this activity the callback of the bridge, the operation bar and the toast, and ties
     * the video surface to the shared player.
     */
    private void bindListeners() {
        jsBridge.setCallback(this);
        operationLayout.setListener(this);
        toastLayout.setListener(this);
        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                // The Surface is built once per texture lifetime. If the player already exists it
                // is attached right away; resetPlayerSource also attaches the current Surface
                // after a reset.
                if (RkLivePlayActivity.this.surface == null) {
                    RkLivePlayActivity.this.surface = new Surface(surfaceTexture);
                    if (LiveManager.getInstance().hasPlayer()) {
                        LiveManager.getInstance().getPlayer().setSurface(RkLivePlayActivity.this.surface);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Reapplies scaling mode 2 when the view is resized during playback, for example
                // when it moves between the floating window and the doc area.
                if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().getPlayer().isPlaying()) {
                    LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is detached before the Surface is released so it stops rendering into
                // it; returning true lets the TextureView release the SurfaceTexture itself.
                if (LiveManager.getInstance().hasPlayer()) {
                    LiveManager.getInstance().getPlayer().setSurface(null);
                }
                if (RkLivePlayActivity.this.surface != null) {
                    RkLivePlayActivity.this.surface.release();
                    RkLivePlayActivity.this.surface = null;
                }
                RkLivePlayActivity.this.surfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // A tap on the floating window swaps its content with that of the doc area.
        dragContainer.setDragListener(new RkDragContainer.DragListener() {
            @Override
            public void onClick() {
                swapVideoAndDoc();
            }
        });
    }

    private void registerLivePlayerCallbacks() {
        // LiveManager is a shared singleton, so every listener added here is removed again in
        // onDestroy to drop its reference to this activity.
        LiveManager.getInstance().init(this);
        LiveManager.getInstance().addPlayerListener(playerListener);
        LiveManager.getInstance().addLiveStatusListener(liveStatusListener);
        LiveManager.getInstance().addHeartbeatListener(heartbeatListener);
    }

    /**
     * Sends one heartbeat for the current stream. With no liveParams, or when login is needed,
     * nothing is sent, so no reply comes back to schedule another run. Pending runs are cleared
     * first, so a direct call from resumePlayback does not leave a second run queued.
     */
    private void enterLiveRoom() {
        if (liveParams == null || AccountManager.getInstance().needsLogin()) {
            return;
        }
        accountHandler.removeCallbacksAndMessages(null);
        LiveManager.getInstance().sendHeartbeat(AccountManager.getInstance().getAccount(),
                liveParams.getStreamName(), liveParams.getVdoid(), liveParams.getCourseId());
    }

    private void leaveLive() {
        stopPlayback();
        finish();
    }

    /**
     * Issues one status query; the reply in liveStatusListener schedules the next. Clearing the
     * handler first means a direct call from resumePlayback replaces a scheduled run instead of
     * doubling it.
     */
    private void reportWatching() {
        if (liveParams == null) {
            return;
        }
        statusHandler.removeCallbacksAndMessages(null);
        LiveManager.getInstance().queryLiveStatus(liveParams.getStreamName(), liveParams.getVdoid());
    }

    private void stopStatusPolling() {
        statusHandler.removeCallbacksAndMessages(null);
    }


    private void stopAccountPolling() {
        accountHandler.removeCallbacksAndMessages(null);
    }

    private boolean isOwnLive(LiveParams liveParams) {
        // Compares the stream owner id with the account's puid as strings; puidString turns the
        // stored id into text, so an id of 12345 is compared as "12345".
        return liveParams != null && StringUtils3.isEqual(puidString(liveParams), AccountManager.getInstance().getAccount().getPuid());
    }

    private String puidString(LiveParams liveParams) {
        if (liveParams == null) {
            return null;
        }
        return liveParams.getPuid() + "";
    }

    /**
     * Does nothing without an RTMP pull URL. Otherwise the player is reset and given the URL, and
     * prepareAsync returns at once; the actual start happens in onPrepared, which honours
     * playWhenResumed. The playing flag is set now, before preparation finishes, and stopPlayback,
     * resumePlayback and the status 1 branch all check that flag.
     */
    private void startPlayback() {
        if (StringUtils3.isBlank(liveParams.getPullUrl().getRtmpPullUrl())) {
            return;
        }
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().reset();
            LiveManager.getInstance().setDataSource(liveParams.getPullUrl().getRtmpPullUrl());
            LiveManager.getInstance().getPlayer().prepareAsync();
            LiveManager.getInstance().setPlaying(true);
        }
    }

    private void stopPlayback() {
        // Guarded by the playing flag, so repeated calls, such as a status 0 reply every 10 s,
        // stop the player only once.
        if (!LiveManager.getInstance().isPlaying()) {
            return;
        }
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().stop();
        }
        LiveManager.getInstance().setPlaying(false);
    }

    /**
     * Read in onPrepared to choose between start and pause. Cleared while the network is missing
     * or not Wi-Fi so a preparation finishing then does not start playback; set again by the toast
     * actions and on Wi-Fi reconnect.
     */
    private boolean playWhenResumed = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Set before resumePlayback, because the status and heartbeat replies it triggers
        // reschedule only while foreground is true.
        foreground = true;
        resumePlayback();
    }

    private void resumePlayback() {
        // Resumes only if playback was started and a player exists; the operation bar is marked
        // playing either way. Both polling loops start again here because pausePlayback cleared
        // them.
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isPlaying()) {
            LiveManager.getInstance().getPlayer().start();
            LiveManager.getInstance().setPaused(false);
        }
        operationLayout.setPlaying(true);
        reportWatching();
        enterLiveRoom();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before pausing so a reply arriving after the handlers are emptied does not
        // schedule another poll.
        foreground = false;
        pausePlayback();
    }

    private void pausePlayback() {
        // Pauses without clearing the playing flag, so resumePlayback can still tell a paused
        // stream from a stopped one; setPaused records the pause in LiveManager.
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isPlaying()) {
            LiveManager.getInstance().getPlayer().pause();
            LiveManager.getInstance().setPaused(true);
        }
        operationLayout.setPlaying(false);
        stopStatusPolling();
        stopAccountPolling();
    }

    @Override
    protected void onDestroy() {
        // Tear-down order: the web views are destroyed, pending UI and poll callbacks are dropped,
        // the listeners are removed from LiveManager, which is then told this screen is destroyed,
        // and the player is released only if LiveManager reports that it should be.
        super.onDestroy();
        releaseChatWebView();
        releaseDocWebView();
        uiHandler.removeCallbacksAndMessages(null);
        stopStatusPolling();
        stopAccountPolling();
        LiveManager.getInstance().removePlayerListener(playerListener);
        LiveManager.getInstance().removeLiveStatusListener(liveStatusListener);
        LiveManager.getInstance().removeHeartbeatListener(heartbeatListener);
        LiveManager.getInstance().setDestroyed(true);
        if (LiveManager.getInstance().shouldRelease()) {
            LiveManager.getInstance().release();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Loads a blank page and clears history, then detaches the view from its parent before
     * destroy(), which expects the WebView to be out of the view hierarchy; the field is nulled so
     * late callbacks see null and skip it.
     */
    private void releaseChatWebView() {
        if (chatWebView != null) {
            chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            chatWebView.clearHistory();
            ViewParent parent = chatWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(chatWebView);
            }
            chatWebView.destroy();
            chatWebView = null;
        }
    }

    /**
     * Same steps as releaseChatWebView for the doc view, which at this point may sit in
     * docContainer or in the floating window.
     */
    private void releaseDocWebView() {
        if (docWebView != null) {
            docWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            docWebView.clearHistory();
            ViewParent parent = docWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(docWebView);
            }
            docWebView.destroy();
            docWebView = null;
        }
    }

    @Override
    public void onMessageReceived(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (docWebView != null) {
                    docWebView.loadUrl("javascript:onMsgRecive(" + JSONObject.quote(message) + ")");
                }
            }
        });
    }

    @Override
    public void onShowStatusChanged(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + 1 + "')");
                    }
                    dragContainer.setVisibility(View.VISIBLE);
                } else {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + 0 + "')");
                    }
                    dragContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean canHandleUrl(String url) {
        return false;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {

    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {

    }

    @Override
    public void onSubtitleChanged(String subtitle) {

    }

    @Override
    public void onMuteChanged(boolean mute) {

    }

    /**
     * Swaps the contents of the doc area and the floating window, using the type of docContainer's
     * child 0 to see which way round they are. Each container holds one child, removed at index 0
     * before the other view goes in, because a view can have only one parent.
     */
    private void swapVideoAndDoc() {
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoTextureView);
            dragContainer.getContentView().addView(docWebView);
            onShowStatusChanged(true);

            operationLayout.setShowing(true);
        } else {
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(docWebView);
            dragContainer.getContentView().addView(videoTextureView);
            onShowStatusChanged(true);
            operationLayout.setShowing(true);
        }
    }

    @Override
    public void onClose() {
        if (windowStyle == RkWindowStyle.NORMAL) {
            stopPlayback();
            finish();
        } else {
            if (lockState.isReverseRequested()) {
                lockState.clearRequests();
            } else {
                lockState.requestPortrait();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    @Override
    public void onSwitchSource() {
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoTextureView);
            dragContainer.getContentView().addView(docWebView);
            onShowStatusChanged(false);
            operationLayout.setShowing(true);
        } else {
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(docWebView);
            dragContainer.getContentView().addView(videoTextureView);
            onShowStatusChanged(true);
            operationLayout.setShowing(true);
        }
    }

    @Override
    public void onVideoVisibilityChanged(boolean visible) {
        if (docContainer.getChildAt(0) instanceof WebView) {
            onShowStatusChanged(true);
            dragContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(docWebView);
            dragContainer.getContentView().addView(videoTextureView);
            onShowStatusChanged(true);
            dragContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShare() {
        // Only logged-in users can share; an attachment built from liveParams and title is
        // forwarded with source type 9.
        if (!AccountManager.getInstance().needsLogin()) {
            // 分享
            Attachment attachment = ForwardHelper.createAttachment(liveParams, title);
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(attachment);
            ForwardHelper.forward(this, sourceData);
        }
    }

    @Override
    public void onPlayPauseChanged(boolean isPlay) {
        if (isPlay) {
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().start();
            }
        } else {
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().pause();
            }
        }
    }

    @Override
    public void onFullscreen() {
        lockState.requestLandscape();
    }

    @Override
    public void onBack() {
        leaveLive();
    }

    @Override
    public void onOperate(final int type) {
        if (2 == type) {
            playWhenResumed = true;
            resumePlayback();
        } else if (1 == type) {
            playWhenResumed = true;
            reloadPlayer();
        } else if (3 == type) {
            leaveLive();
        }
        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the URL already set on the player, so it does not depend on liveParams; reload uses
     * KSY_RELOAD_MODE_ACCURATE.
     */
    private void reloadPlayer() {
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().reload(
                    LiveManager.getInstance().getPlayer().getDataSource(),
                    false,
                    KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    /**
     * Recovers the player on the same URL: soft reset, set the same data source again, prepare
     * asynchronously and reattach the current Surface if there is one. An IOException from these
     * calls is only logged.
     */
    private void resetPlayerSource() {
        try {
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().softReset();
                LiveManager.getInstance().getPlayer().setDataSource(LiveManager.getInstance().getPlayer().getDataSource());
                LiveManager.getInstance().getPlayer().prepareAsync();
                if (surface != null) {
                    LiveManager.getInstance().getPlayer().setSurface(surface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class PlayerEventListener implements LivePlayerListener {

        @Override
        public void onLoadingStart() {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingEnd() {
            // The spinner is hidden on loading end only while the playing flag is set; after
            // stopPlayback it stays as the status handler left it.
            if (LiveManager.getInstance().isPlaying()) {
                loadingProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBufferStart() {
            // Buffering shows the spinner only during playback, so buffering after a stop does not
            // bring it back.
            if (LiveManager.getInstance().isPlaying()) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBufferEnd() {
            loadingProgress.setVisibility(View.GONE);
        }

        @Override
        public void onError(int what, int extra) {
            if (what == -1004) {
                resetPlayerSource();
            } else if (what == -10002
                    || what == -10004) {
                toastLayout.setContent("连接直播出错 " + what).setOperateText(R.string.cc_reload);
                toastLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPrepared() {
            loadingProgress.setVisibility(View.GONE);
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().setVideoWidth(LiveManager.getInstance().getPlayer().getVideoWidth());
                LiveManager.getInstance().setVideoHeight(LiveManager.getInstance().getPlayer().getVideoHeight());
                LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                if (playWhenResumed) {
                    LiveManager.getInstance().getPlayer().start();
                } else {
                    if (LiveManager.getInstance().isPlaying()) {
                        LiveManager.getInstance().getPlayer().pause();
                    }
                }
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int sarNum, int sarDen, int width, int height) {
            if (sarNum > 0
                    && sarDen > 0
                    && (sarNum != LiveManager.getInstance().getVideoWidth() || sarDen != LiveManager.getInstance().getVideoHeight())) {
                LiveManager.getInstance().setVideoWidth(iMediaPlayer.getVideoWidth());
                LiveManager.getInstance().setVideoHeight(iMediaPlayer.getVideoHeight());
                if (LiveManager.getInstance().hasPlayer()) {
                    LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }

        @Override
        public void onCompletion() {

        }
    }

    @Override
    protected void onPortrait() {
        super.onPortrait();
        if (windowStyle == RkWindowStyle.NORMAL) {
            return;
        } else {
            restoreNormalLayout();
        }
    }

    /**
     * Puts the portrait arrangement back: doc area at videoHeight, chat visible, floating window
     * bounds recomputed with the formula from setupVideoView, and the operation bar reduced to the
     * fullscreen button. When docContainer holds the video, the views are re-added with the video
     * in the doc area and the document in the floating window.
     */
    private void restoreNormalLayout() {
        windowStyle = RkWindowStyle.NORMAL;
        final int windowWidth = screenWidth;
        final int windowHeight = screenHeight;

        if (docContainer.getChildAt(0) instanceof TextureView) {
            // Returns early if either container is empty, since both removeViewAt(0) calls below
            // need a child to remove.
            if (docContainer.getChildCount() <= 0 || dragContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);

            docContainer.addView(videoTextureView);
            dragContainer.getContentView().addView(docWebView);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(params2);
            onShowStatusChanged(true);

            chatContainer.setVisibility(View.VISIBLE);
            dragContainer.setDragBounds(windowWidth - dragContainer.getWidth(),
                    videoHeight,
                    0,
                    windowHeight - statusBarHeight - videoHeight - dragContainer.getHeight());
        } else {
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(params2);
            onShowStatusChanged(true);

            chatContainer.setVisibility(View.VISIBLE);
            dragContainer.setDragBounds(windowWidth - dragContainer.getWidth(),
                    videoHeight,
                    0,
                    windowHeight - statusBarHeight - videoHeight - dragContainer.getHeight());
        }
        operationLayout.showSwitchButton(false)
                .showVideoButton(false)
                .showShareButton(false)
                .showFullscreenButton(true)
                .showExitButton(false)
                .showPlayButton(false)
                .setShowing(true);
    }

    @Override
    protected void onLandscape() {
        super.onLandscape();
        // Ignored when already large, so turning between the two landscape directions does not
        // rebuild the layout.
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        switchToLargeLayout();
    }

    /**
     * Stretches the doc area to fill its parent, hides the chat and makes sure the document is in
     * the doc area and the video floating, swapping if needed; the operation bar shows none of its
     * buttons.
     */
    private void switchToLargeLayout() {
        windowStyle = RkWindowStyle.LARGE;
        final int windowHeight = screenHeight;
        final int windowWidth = screenWidth;

        if (docContainer.getChildAt(0) instanceof WebView) {
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(params2);
            onShowStatusChanged(true);

            // screenHeight and screenWidth hold the sizes measured in onCreate and sit in swapped
            // positions compared with the portrait formula, with 20 dp and 50 dp margins. For a
            // 1080 x 1920 measurement at density 3, a 300 x 200 window and a 60 px status bar:
            // 1920 - 300 - 60 = 1560, 1080 - 60 - 200 - 150 = 670, then 60 and 150.
            dragContainer.setDragBounds(windowHeight - dragContainer.getWidth() - DisplayUtils.dp2px(this, 20.0F),
                    windowWidth - statusBarHeight - dragContainer.getHeight() - DisplayUtils.dp2px(this, 50.0F),
                    DisplayUtils.dp2px(this, 20.0F),
                    DisplayUtils.dp2px(this, 50.0F));
            chatContainer.setVisibility(View.GONE);
        } else {
            if (docContainer.getChildCount() <= 0 || dragContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);

            docContainer.addView(docWebView);
            dragContainer.getContentView().addView(videoTextureView);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(params2);
            onShowStatusChanged(true);

            dragContainer.setDragBounds(windowHeight - dragContainer.getWidth() - DisplayUtils.dp2px(this, 20.0F),
                    windowWidth - statusBarHeight - dragContainer.getHeight() - DisplayUtils.dp2px(this, 50.0F),
                    DisplayUtils.dp2px(this, 20.0F),
                    DisplayUtils.dp2px(this, 50.0F));
            
            chatContainer.setVisibility(View.GONE);
        }
        operationLayout.showSwitchButton(false)
                .showVideoButton(false)
                .showShareButton(false)
                .showFullscreenButton(false)
                .showExitButton(false)
                .showPlayButton(false)
                .setShowing(true);
    }

    @Override
    protected void onReverseLandscape() {
        super.onReverseLandscape();

        // Handled like onLandscape: the large layout is built once, whichever landscape direction
        // arrives first.
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }

        switchToLargeLayout();
    }

    @Override
    protected void onConnectivityChanged(boolean connected, boolean wifiConnected) {
        super.onConnectivityChanged(connected, wifiConnected);
        // No network or a non-Wi-Fi connection hides the operation bar, shows the matching toast
        // and pauses, with playWhenResumed cleared first so a preparation finishing meanwhile
        // pauses instead of starting. On Wi-Fi the toast goes away, playback resumes, polling
        // restarts and the player reloads its current source.
        if (!connected) {
            operationLayout.setVisibility(View.GONE);

            toastLayout.setContent(R.string.cc_no_network).setOperateText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);

            playWhenResumed = false;
            pausePlayback();
        } else if (!wifiConnected) {
            operationLayout.setVisibility(View.GONE);

            toastLayout.setContent(R.string.cc_is_wifi).setOperateText(R.string.cc_go_on);
            toastLayout.setVisibility(View.VISIBLE);

            playWhenResumed = false;
            pausePlayback();
        } else {
            operationLayout.setVisibility(View.VISIBLE);

            toastLayout.setVisibility(View.GONE);
            playWhenResumed = true;
            resumePlayback();
            reloadPlayer();
        }
    }
}
