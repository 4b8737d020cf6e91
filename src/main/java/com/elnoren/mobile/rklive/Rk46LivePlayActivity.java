/*
 * Plays a live stream through the shared LiveManager player in a TextureView, with a document
 * WebView and a chat WebView alongside it. The main area and a draggable floating box can swap
 * which of the video and the document they hold. onCreate reads the intent parameters, builds
 * views and listeners, registers with LiveManager and asks for the camera permission, and granting
 * it starts playback. While resumed, the activity polls a live-status endpoint every 10 seconds
 * and starts or stops the player from the returned state. Rotation, network changes and
 * control-bar or toast actions move views between the two containers and pause, resume or reload
 * the stream.
 */
package com.elnoren.mobile.rklive;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LivePlayerListener;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.mobile.study.api.CourseLiveApi;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ActivityUtils;
import com.elnoren.library.util.HashUtil;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StatusBarUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 直播播放页：视频与文档（share.html）可互换显示，下方为聊天 WebView，并定时轮询直播状态
 */
public class Rk46LivePlayActivity extends RkBaseLiveActivity
        implements RkPlayOperationLayout.OperationListener, RkToastLayout.ToastListener, ReplayCallback {

    // ===== View 引用 =====
    private RelativeLayout docLayout;           // 主显示区域（视频/文档）
    /**
     * The swap code treats index 0 of this container as the main content, either videoTextureView
     * or docWebView, while the drag box's content view holds the other one.
     */
    private RelativeLayout docContainer;        // 主显示区内容容器
    private ProgressBar loadingBar;             // 加载指示
    private RkPlayOperationLayout operationLayout; // 操作层
    private RkToastLayout toastLayout;          // Toast 层
    private RelativeLayout chatContainer;        // 聊天区域容器

    // ===== 视频 =====
    private TextureView videoTextureView;       // 视频渲染
    /**
     * Set by the surface texture listener. videoSurface is created once per available texture and
     * handed to the player, then released and nulled when the texture is destroyed, so the next
     * texture gets a fresh Surface.
     */
    private SurfaceTexture videoSurfaceTexture;
    private Surface videoSurface;

    // ===== WebView =====
    private RkDragContainer dragContainer;      // 拖拽容器
    private WebView docWebView;                 // 文档 WebView（share.html）
    private WebView chatWebView;                // 聊天 WebView

    // ===== 数据 =====
    private RkParams rkParams;
    private Rk46LiveParams liveParams;
    /**
     * Built once in loadParams. It is empty when the viewer URL is missing or cannot be parsed,
     * and its host also decides where share.html is loaded from.
     */
    private String viewerUrl;                   // 聊天页地址

    // ===== 屏幕尺寸 =====
    private int statusBarHeight;
    /**
     * Read once at creation. The landscape drag bounds use these two in the reverse order from the
     * portrait ones.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The default of 600 is replaced in readScreenSize by screenWidth * 9 / 16, truncated. For
     * example, 1080 px wide gives 607.5, stored as 607.
     */
    private int videoHeight = 600;              // 竖屏时主显示区高度（16:9）

    // ===== 回调 / Handler =====
    private final LivePlayerListener playerListener = new PlayerListener();
    /**
     * The one bridge object is added to both WebViews under the name "bridge". Its callback is
     * this activity, set in setupListeners.
     */
    private final JsBridge jsBridge = new JsBridge();
    /**
     * uiHandler carries only the delayed drag-bounds task, and onDestroy clears it. pollHandler
     * only ever holds pollRunnable, so clearing pollHandler cancels polling without touching UI
     * tasks.
     */
    private final Handler uiHandler = new Handler();
    private final Handler pollHandler = new Handler();

    // ===== 运行状态 =====
    private RkWindowStyle windowStyle = RkWindowStyle.NORMAL;
    /**
     * Cleared when the network drops or is not wifi, and set again by wifi or by toast actions 1
     * and 2. resumePlayback and onPrepared read it before starting the player.
     */
    private boolean shouldPlay = true;

    /**
     * Posted on pollHandler to run the next status request 10 seconds after the last result or
     * failure.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollLiveStatus();
        }
    };

    /**
     * Created in loadParams, which runs before requestCameraPermission uses it.
     */
    private RxPermissions permissions;

    // ==========================================================
    //  生命周期
    // ==========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole screen. onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_play);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebViews are torn down and pending UI and poll tasks removed before the shared
        // player is told about the exit. Whether the player is released is left to
        // LiveManager.
        destroyChatView();
        destroyDocView();
        uiHandler.removeCallbacksAndMessages(null);
        stopPolling();
        LiveManager.getInstance().removePlayerListener(playerListener);
        LiveManager.getInstance().setDestroyed(true);
        if (LiveManager.getInstance().shouldRelease()) {
            LiveManager.getInstance().release();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns early when already in the target style, so repeated orientation callbacks do not
     * move views a second time.
     */
    @Override
    protected void onPortrait() {
        super.onPortrait();
        if (windowStyle == RkWindowStyle.NORMAL) return;
        restoreWindow();
    }

    @Override
    protected void onLandscape() {
        super.onLandscape();
        if (windowStyle == RkWindowStyle.LARGE) return;
        enlargeWindow();
    }

    @Override
    protected void onReverseLandscape() {
        super.onReverseLandscape();
        if (windowStyle == RkWindowStyle.LARGE) return;
        enlargeWindow();
    }

    // ==========================================================
    //  网络状态
    // ==========================================================

    @Override
    protected void onConnectivityChanged(boolean connected, boolean wifiConnected) {
        // With no network, the toast offers reload. With network but not wifi, it offers to
        // continue. Both cases clear shouldPlay and pause, so a later onPrepared will not start
        // the stream. On wifi, the control bar returns and the stream is resumed and reloaded.
        super.onConnectivityChanged(connected, wifiConnected);
        if (!connected) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContent(R.string.cc_no_network)
                    .setOperateText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            shouldPlay = false;
            pausePlayback();
        } else if (!wifiConnected) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContent(R.string.cc_is_wifi)
                    .setOperateText(R.string.cc_go_on);
            toastLayout.setVisibility(View.VISIBLE);
            shouldPlay = false;
            pausePlayback();
        } else {
            operationLayout.setVisibility(View.VISIBLE);
            toastLayout.setVisibility(View.GONE);
            shouldPlay = true;
            resumePlayback();
            reloadStream();
        }
    }

    // ==========================================================
    //  初始化
    // ==========================================================

    private void init() {
        // The order matters. Views read liveParams, viewerUrl and the screen sizes; listeners need
        // the bound views. startPlayback does nothing without a player, so LiveManager is
        // initialised before the permission result can arrive.
        loadParams();
        bindViews();
        setupListeners();
        registerPlayerCallbacks();
        requestCameraPermission();
    }

    /**
     * liveParams must be present in the intent, because buildViewerUrl reads it at once and
     * neither extra is null-checked.
     */
    private void loadParams() {
        rkParams = getIntent().getParcelableExtra("rk_params");
        liveParams = getIntent().getParcelableExtra("live_params");
        viewerUrl = buildViewerUrl();
        permissions = new RxPermissions(this);
        readScreenSize();
    }

    private void requestCameraPermission() {
        // requestEach emits one Permission for CAMERA. Only a grant starts playback; a denial just
        // shows a toast.
        permissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(permission -> onCameraPermissionResult(permission));
    }

    private void onCameraPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            startPlayback();
        } else {
            ToastUtil.showToast(this, R.string.public_permission_camera);
        }
    }

    /**
     * 构建聊天页 URL
     */
    private String buildViewerUrl() {
        String url = liveParams.getViewer_url();
        if (StringUtils3.isEmpty(url)) return "";

        try {
            String query = new URL(url).getQuery();
            if (StringUtils3.isEmpty(query)) {
                // A URL without a query gets the user info as its only parameter.
                return url + "?info=" + buildUserInfoParam();
            }

            // 替换已有的 info 参数
            StringBuilder sb = new StringBuilder();
            boolean hasInfo = false;
            for (String param : query.split("&")) {
                // Matches only parameters that begin with "info=", so a name such as "userinfo="
                // is copied through unchanged.
                if (param.indexOf("info=") == 0) {
                    sb.append("info=").append(buildUserInfoParam()).append("&");
                    hasInfo = true;
                } else {
                    sb.append(param).append("&");
                }
            }
            if (hasInfo) {
                // Keeps the part before the first "?" and adds the rebuilt query, with the
                // substring dropping the last "&".
                return url.split("\\?")[0] + "?" + sb.substring(0, sb.length() - 1);
            } else {
                // When the query has no info parameter, it is added at the end after the existing
                // ones.
                return url + "&info=" + buildUserInfoParam();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 编码用户信息 Base64
     */
    private String buildUserInfoParam() {
        // Builds {uid, name, avatar} from the current account, encodes its UTF-8 bytes as Base64
        // with no line breaks, and URL-encodes the result. The last step is needed because Base64
        // can contain '+', '/' and '='. On any failure it returns an empty string and the info
        // value is left blank.
        try {
            JSONObject user = new JSONObject();
            user.put("uid", AccountManager.getInstance().getAccount().getUid());
            user.put("name", AccountManager.getInstance().getAccount().getName());
            user.put("avatar", AccountManager.getInstance().getAccount().getPic());
            return URLEncoder.encode(Base64.encodeToString(user.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Runs once from loadParams. videoHeight depends only on the width read here.
     */
    private void readScreenSize() {
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        videoHeight = (int) (screenWidth * 9.0f / 16.0f);
    }

    /**
     * setupVideoView needs docLayout and docContainer, so they are found first. setupDocDrag needs
     * viewerUrl, which is already built by then.
     */
    private void bindViews() {
        docLayout = findViewById(R.id.rlo_doc);
        docContainer = findViewById(R.id.doc_container);

        // 视频 TextureView
        setupVideoView();

        loadingBar = findViewById(R.id.pb_loading);
        loadingBar.setVisibility(View.GONE);

        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        operationLayout
                .setTitle(liveParams.getTopic())
                .showShareButton(true)
                .showPlayButton(true);

        toastLayout = findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);

        // 聊天区域
        setupChatView();

        // 文档拖拽区域
        setupDocDrag();
    }

    /**
     * 创建视频 TextureView 并添加到 docContainer
     */
    private void setupVideoView() {
        // The TextureView fills docContainer. docLayout is then given fresh params that carry only
        // a full width and the 16:9 height.
        videoTextureView = new TextureView(this);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        docContainer.addView(videoTextureView, videoParams);

        // 主显示区高度按 16:9 设置
        RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
        docLayout.setLayoutParams(docParams);
    }

    /**
     * 创建聊天 WebView
     */
    private void setupChatView() {
        chatContainer = findViewById(R.id.chat_container);
        chatWebView = new WebView(getApplicationContext());

        WebSettings settings = chatWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        String ua = chatWebView.getSettings().getUserAgentString();
        // The app tag is appended to the default user agent with no separator.
        chatWebView.getSettings().setUserAgentString(ua + "LearnHubApp");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setter exists only from API 21, hence the version check.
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
                // Any SSL error cancels the load, so a page with a certificate problem does not
                // show.
                handler.cancel();
            }
        });
        // The same jsBridge instance is also added to docWebView, so script calls from either page
        // reach the one callback.
        chatWebView.addJavascriptInterface(jsBridge, "bridge");
        chatWebView.loadUrl(viewerUrl);

        RelativeLayout.LayoutParams webLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        chatWebView.setLayoutParams(webLp);
        chatContainer.addView(chatWebView);
    }

    /**
     * 创建文档拖拽浮动容器
     */
    private void setupDocDrag() {
        // The box starts invisible. The bounds are set 300 ms later because getWidth and getHeight
        // read 0 before the container has been laid out.
        dragContainer = findViewById(R.id.video_container);
        setupDocView();
        dragContainer.getContentView().addView(docWebView);
        dragContainer.setVisibility(View.INVISIBLE);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // On a 1080x1920 screen, with a 60 px status bar, a 607 px video area and a
                // 360x200 box, the four values come to 720, 607, 0 and 1053.
                dragContainer.setDragBounds(
                        screenWidth - dragContainer.getWidth(),
                        videoHeight,
                        0,
                        screenHeight - statusBarHeight - videoHeight - dragContainer.getHeight());
                dragContainer.setVisibility(View.INVISIBLE);
            }
        }, 300L);
    }

    /**
     * 创建文档 WebView（share.html）
     */
    private void setupDocView() {
        // Unlike the chat page, this WebView gets no DOM storage and no user-agent suffix.
        docWebView = new WebView(getApplicationContext());

        WebSettings settings = docWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
        // share.html lives on the same host as the chat page. An empty viewerUrl makes this load
        // "".
        docWebView.loadUrl(buildShareUrl(viewerUrl));
    }

    /**
     * 构建聊天页同域名下的 share.html 地址
     */
    private String buildShareUrl(String viewerUrl) {
        try {
            URL viewer = new URL(viewerUrl);
            String scheme = "http".equalsIgnoreCase(viewer.getProtocol()) ? "http" : "https";
            return scheme + "://" + viewer.getHost() + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // ==========================================================
    //  事件监听
    // ==========================================================

    private void setupListeners() {
        // The bridge, control bar and toast all report to this activity.
        jsBridge.setCallback(this);
        operationLayout.setListener(this);
        toastLayout.setListener(this);

        // 视频 TextureView 的 Surface 与播放器绑定
        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A Surface is created only when none exists. It is bound at once if LiveManager
                // already has a player, and recoverStream rebinds it after a reset.
                videoSurfaceTexture = surfaceTexture;
                if (videoSurface == null) {
                    videoSurface = new Surface(videoSurfaceTexture);
                    if (LiveManager.getInstance().hasPlayer()) {
                        LiveManager.getInstance().getPlayer().setSurface(videoSurface);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                // The scaling mode is reapplied on a resize only while the player is playing.
                if (LiveManager.getInstance().hasPlayer()) {
                    if (LiveManager.getInstance().getPlayer().isPlaying()) {
                        LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The surface is detached from the player before it is released. Returning true
                // lets the TextureView release the SurfaceTexture itself.
                if (LiveManager.getInstance().hasPlayer()) {
                    LiveManager.getInstance().getPlayer().setSurface(null);
                }
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                videoSurfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });

        // 拖拽区域内容交换
        dragContainer.setDragListener(new RkDragContainer.DragListener() {
            @Override
            public void onClick() {
                // Each tap on the floating box swaps its content with the main area.
                swapViews();
            }
        });
    }

    private void registerPlayerCallbacks() {
        // init must run before the listener is added, and before the permission result calls
        // startPlayback, which does nothing without a player.
        LiveManager.getInstance().init(this);
        LiveManager.getInstance().addPlayerListener(playerListener);
    }

    // ==========================================================
    //  操作监听
    // ==========================================================

    @Override
    public void onBack() {
        exitLive();
    }

    @Override
    public void onClose() {
        // In the normal window, close stops the stream and leaves. In the large window, it asks
        // lockState to rotate back to portrait, or only clears the requests when a
        // reverse-landscape request is pending.
        if (windowStyle == RkWindowStyle.NORMAL) {
            stopPlayer();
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
        // Back goes through onClose, so in landscape it leaves fullscreen instead of leaving the
        // screen.
        onClose();
    }

    /**
     * Stops the stream regardless of the window style and finishes.
     */
    private void exitLive() {
        stopPlayer();
        finish();
    }

    @Override
    public void onSwitchSource() {
        // When the document is the main content, the video returns to the main area, the document
        // goes into the box, and the box is hidden. Otherwise the two trade places and the box is
        // shown.
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoTextureView);
            dragContainer.getContentView().addView(docWebView);
            onShowStatusChanged(false);
            operationLayout.showSwitchButton(true);
        } else {
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(docWebView);
            dragContainer.getContentView().addView(videoTextureView);
            onShowStatusChanged(true);
            operationLayout.showSwitchButton(true);
        }
    }

    @Override
    public void onVideoVisibilityChanged(boolean show) {
        // Makes sure the document is the main content and the video is in the box, then applies
        // show to the box. The chat page is told "1" in both branches.
        if (docContainer.getChildAt(0) instanceof WebView) {
            onShowStatusChanged(true);
            dragContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(docWebView);
            dragContainer.getContentView().addView(videoTextureView);
            onShowStatusChanged(true);
            dragContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShare() {
        // rkParams comes from the intent and is used without a null check.
        new ShareDialog(this, rkParams.getShareParams()).show();
    }

    @Override
    public void onPlayPauseChanged(boolean play) {
        // Starts or pauses the player directly, without changing LiveManager's playing or paused
        // flags.
        if (play) {
            if (LiveManager.getInstance().getPlayer() != null) {
                LiveManager.getInstance().getPlayer().start();
            }
        } else {
            if (LiveManager.getInstance().getPlayer() != null) {
                LiveManager.getInstance().getPlayer().pause();
            }
        }
    }

    /**
     * Chat toggling, fullscreen changes and the three replay callbacks below have no effect on
     * this screen, and onReplayIntercept never intercepts a URL.
     */
    public void onChatToggle(boolean hide) {
    }

    @Override
    public void onFullscreenChanged(boolean landscape) {
    }

    @Override
    public void onOperate(int operate) {
        // Action 2 resumes, action 1 reloads the stream, and action 3 stops and finishes. After
        // any of them, the toast is hidden and the control bar shown.
        if (2 == operate) {
            shouldPlay = true;
            resumePlayback();
        } else if (1 == operate) {
            shouldPlay = true;
            reloadStream();
        } else if (3 == operate) {
            exitLive();
        }
        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFullscreen() {
        lockState.requestLandscape();
    }

    public void onReplayMessage(String message) { }

    public void onReplayPlayingChanged(boolean playing) { }

    public boolean onReplayIntercept(String url) { return false; }

    // ==========================================================
    //  聊天 WebView 回调
    // ==========================================================

    @Override
    public void onMessageReceived(final String message) {
        // Posted to the UI thread because the WebView must be called on its own thread.
        // JSONObject.quote turns the message into an escaped JS string literal, so He said "hi" is
        // passed as "He said \"hi\"".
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
        // show=true tells the chat page '1' and makes the box visible. show=false tells it '0' and
        // removes the box from layout with GONE.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + "1" + "')");
                    }
                    dragContainer.setVisibility(View.VISIBLE);
                } else {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + "0" + "')");
                    }
                    dragContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    // ==========================================================
    //  拖拽交换
    // ==========================================================

    /**
     * 交换视频视图和文档 WebView 的位置
     */
    private void swapViews() {
        // Unlike onSwitchSource, both branches report show=true, so the box stays visible after
        // every tap.
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoTextureView);
            dragContainer.getContentView().addView(docWebView);
            onShowStatusChanged(true);
            operationLayout.showSwitchButton(true);
        } else {
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(docWebView);
            dragContainer.getContentView().addView(videoTextureView);
            onShowStatusChanged(true);
            operationLayout.showSwitchButton(true);
        }
    }

    // ==========================================================
    //  窗口样式切换
    // ==========================================================

    private void restoreWindow() {
        // Returns to portrait: the main area goes back to the 16:9 height, the chat area is shown,
        // and the drag bounds are recomputed. If the document is the main content, the video is
        // first moved back. Because windowStyle is set first, it reads NORMAL even if the
        // empty-container check returns early.
        windowStyle = RkWindowStyle.NORMAL;
        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;
        if (docContainer.getChildAt(0) instanceof WebView) {
            // Removing index 0 from an empty container would throw, so the method stops here if
            // either container has no child.
            if (docContainer.getChildCount() <= 0 || dragContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoTextureView);
            dragContainer.getContentView().addView(docWebView);
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(docParams);
            onShowStatusChanged(false);
            chatContainer.setVisibility(View.VISIBLE);
            dragContainer.setDragBounds(
                    screenWidth - dragContainer.getWidth(),
                    videoHeight, 0,
                    screenHeight - statusBarHeight - videoHeight - dragContainer.getHeight());
        } else {
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(docParams);
            onShowStatusChanged(false);
            chatContainer.setVisibility(View.VISIBLE);
            dragContainer.setDragBounds(
                    screenWidth - dragContainer.getWidth(),
                    videoHeight, 0,
                    screenHeight - statusBarHeight - videoHeight - dragContainer.getHeight());
        }
        operationLayout.showFullscreenButton(true).showShareButton(true).showPlayButton(true).showSwitchButton(true);
    }

    private void enlargeWindow() {
        windowStyle = RkWindowStyle.LARGE;
        int screenHeight = this.screenHeight;
        int screenWidth = this.screenWidth;
        // Goes to landscape: the main area fills its parent, the document becomes the main content
        // with the video in the box, and the chat area is hidden.
        if (docContainer.getChildAt(0) instanceof WebView) {
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(docParams);
            onShowStatusChanged(true);
            // With screenHeight 1920, screenWidth 1080, a 60 px status bar, a 360x200 box and 3 px
            // per dp, the values are 1920-360-60 = 1500, 1080-60-200-150 = 670, 60 and 150.
            dragContainer.setDragBounds(
                    screenHeight - dragContainer.getWidth() - DisplayUtils.dp2px(this, 20.0F),
                    screenWidth - statusBarHeight - dragContainer.getHeight() - DisplayUtils.dp2px(this, 50.0F),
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
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(docParams);
            onShowStatusChanged(true);
            dragContainer.setDragBounds(
                    screenHeight - dragContainer.getWidth() - DisplayUtils.dp2px(this, 20.0F),
                    screenWidth - statusBarHeight - dragContainer.getHeight() - DisplayUtils.dp2px(this, 50.0F),
                    DisplayUtils.dp2px(this, 20.0F),
                    DisplayUtils.dp2px(this, 50.0F));
            chatContainer.setVisibility(View.GONE);
        }
        // In landscape, the fullscreen and share buttons are hidden, while play and switch stay.
        operationLayout.showFullscreenButton(false).showShareButton(false).showPlayButton(true).showSwitchButton(true);
    }

    // ==========================================================
    //  播放控制
    // ==========================================================

    private void startPlayback() {
        // A blank pull address or a missing player leaves playback unchanged. The player is reset
        // and prepared asynchronously, and it actually starts in onPrepared. The playing flag is
        // set before preparation finishes.
        if (StringUtils3.isBlank(liveParams.getPull_rtmp())) return;
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().reset();
            LiveManager.getInstance().setDataSource(liveParams.getPull_rtmp());
            LiveManager.getInstance().getPlayer().prepareAsync();
            LiveManager.getInstance().setPlaying(true);
        }
    }

    private void resumePlayback() {
        // The player is resumed only if playback was started and shouldPlay is set. The play state
        // and polling are restarted in every case.
        if (shouldPlay && LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isPlaying()) {
            LiveManager.getInstance().getPlayer().start();
            LiveManager.getInstance().setPaused(false);
        }
        operationLayout.setPlaying(true);
        pollLiveStatus();
    }

    /**
     * Does nothing unless the playing flag is set. The flag is cleared even when no player exists.
     */
    private void stopPlayer() {
        if (!LiveManager.getInstance().isPlaying()) return;
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().stop();
        }
        LiveManager.getInstance().setPlaying(false);
    }

    private void reloadStream() {
        if (LiveManager.getInstance().hasPlayer()) {
            // Reloads the player's current data source in accurate mode.
            LiveManager.getInstance().getPlayer().reload(
                    LiveManager.getInstance().getPlayer().getDataSource(), false,
                    KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    /**
     * Used for error -1004. It soft-resets, reapplies the same data source, prepares again and
     * rebinds the current Surface if one exists. An IOException from setDataSource is only
     * printed.
     */
    private void recoverStream() {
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

    private void pausePlayback() {
        // Pauses only a stream that was started. The play button state and the polling stop in
        // every case, so a paused activity sends no status requests.
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isPlaying()) {
            LiveManager.getInstance().getPlayer().pause();
            LiveManager.getInstance().setPaused(true);
        }
        operationLayout.setPlaying(false);
        stopPolling();
    }

    // ==========================================================
    //  直播状态轮询
    // ==========================================================

    private void pollLiveStatus() {
        if (liveParams == null) return;

        // Cancels any pending poll, so only one request chain runs at a time.
        pollHandler.removeCallbacksAndMessages(null);

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String fid = AccountManager.getInstance().getAccount().getFid();
        // The time is at hour granularity, a 10-digit yyyyMMddHH string, so the signature stays
        // the same within one hour.
        String time = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        // The signed string lists the parameters in a fixed order. The same values are then sent
        // as separate arguments together with the hash.
        String param = "&courseId=" + liveParams.getCourseId()
                + "&fid=" + fid
                + "&liveId=" + liveParams.getSub_roomid()
                + "&puid=" + puid
                + "&roomId=" + liveParams.getRoomid()
                + "&time=" + time
                + "&version=v2[YOUR_SIGN_SALT]";
        String sign = HashUtil.hash(param);

        // The LiveData result is observed with this activity as the lifecycle owner. Success is
        // handed to handleLiveStatus, and any failure schedules a retry in 10 seconds.
        NetworkClient.getInstance().baseUrl("https://api.course.example/")
                .create(CourseLiveApi.class)
                .getLiveStatus(
                        liveParams.getCourseId(),
                        liveParams.getRoomid(),
                        liveParams.getSub_roomid(),
                        puid, fid, time, "v2", sign)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccessful()) {
                            handleLiveStatus(resource.data);
                        } else {
                            pollHandler.removeCallbacksAndMessages(null);
                            pollHandler.postDelayed(pollRunnable, 10000L);
                        }
                    }
                });
    }

    private void handleLiveStatus(String result) {
        // Once the activity is finishing, nothing is rescheduled, so polling ends here.
        if (ActivityUtils.isFinishing(this)) return;

        String state = parseLiveState(result);
        // State "0" sets the toast text and stops the player. "1" starts playback if it is not
        // already playing. "3" shows the finished toast, marks the box, and stops both the player
        // and polling. Any other value, including "-1" from a parse failure, only reschedules.
        if ("0".equals(state)) {
            loadingBar.setVisibility(View.GONE);
            toastLayout.setContent(R.string.ys_live_not_start)
                    .setOperateText(R.string.comment_closed);
            stopPlayer();
        } else if ("1".equals(state)) {
            if (!LiveManager.getInstance().isPlaying()) {
                // The bar is hidden again right away because startPlayback returns once
                // prepareAsync is queued. During preparation, the player listener callbacks drive
                // the bar.
                loadingBar.setVisibility(View.VISIBLE);
                startPlayback();
                loadingBar.setVisibility(View.GONE);
            }
        } else if ("3".equals(state)) {
            loadingBar.setVisibility(View.GONE);
            toastLayout.setContent(R.string.ys_live_finish)
                    .setOperateText(R.string.comment_closed);
            toastLayout.setVisibility(View.VISIBLE);
            dragContainer.setLiveFinished(true);
            stopPlayer();
            stopPolling();
        }

        // 直播未结束时 10 秒后继续轮询
        if (!"3".equals(state)) {
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler.postDelayed(pollRunnable, 10000L);
        }
    }

    /**
     * The outer JSON's "data" field holds a JSON string that is parsed into Rk46LiveStatus. Any
     * exception, including for a null or malformed result, gives "-1".
     */
    private String parseLiveState(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String data = json.optString("data");
            return JsonHelper.getInstance().fromJson(data, Rk46LiveStatus.class).getState();
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    private void stopPolling() {
        pollHandler.removeCallbacksAndMessages(null);
    }

    // ==========================================================
    //  播放器监听
    // ==========================================================

    private class PlayerListener implements LivePlayerListener {

        @Override
        public void onError(int what, int extra) {
            // Codes -10002 and -10004 show a toast with the code and a reload action. Code -1004
            // rebuilds the stream through recoverStream. Any other code is ignored.
            if (what == -10002 || what == -10004) {
                toastLayout.setContent("连接直播出错 " + what)
                        .setOperateText(R.string.cc_reload);
                toastLayout.setVisibility(View.VISIBLE);
            } else if (what == -1004) {
                recoverStream();
            }
        }

        @Override
        public void onLoadingStart() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingEnd() {
            // Hides the bar only while the playing flag is set.
            if (LiveManager.getInstance().isPlaying()) {
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBufferStart() {
            if (LiveManager.getInstance().isPlaying()) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBufferEnd() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepared() {
            // Records the stream's size in LiveManager and applies scaling mode 2. The player
            // starts only when shouldPlay is set; otherwise a started stream is paused, so
            // preparation that finishes after the network drops does not play.
            loadingBar.setVisibility(View.GONE);
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().setVideoWidth(LiveManager.getInstance().getPlayer().getVideoWidth());
                LiveManager.getInstance().setVideoHeight(LiveManager.getInstance().getPlayer().getVideoHeight());
                LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                if (shouldPlay) {
                    LiveManager.getInstance().getPlayer().start();
                } else if (LiveManager.getInstance().isPlaying()) {
                    LiveManager.getInstance().getPlayer().pause();
                }
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Sizes of zero or less are ignored. LiveManager is updated only when the reported
            // size differs from the stored one, and then it takes the size from mp.
            if (width <= 0 || height <= 0) return;
            if (width != LiveManager.getInstance().getVideoWidth()
                    || height != LiveManager.getInstance().getVideoHeight()) {
                LiveManager.getInstance().setVideoWidth(mp.getVideoWidth());
                LiveManager.getInstance().setVideoHeight(mp.getVideoHeight());
                if (LiveManager.getInstance().hasPlayer()) {
                    LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }

        @Override
        public void onCompletion() {
        }
    }

    // ==========================================================
    //  清理 WebView
    // ==========================================================

    private void destroyChatView() {
        // The page is blanked and its history cleared, then the view is detached from its parent
        // and destroyed. The field is nulled last, so the null-guarded callbacks above do nothing
        // afterwards.
        if (chatWebView != null) {
            chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            chatWebView.clearHistory();
            ViewGroup parent = (ViewGroup) chatWebView.getParent();
            if (parent != null) parent.removeView(chatWebView);
            chatWebView.destroy();
            chatWebView = null;
        }
    }

    private void destroyDocView() {
        // Same teardown as destroyChatView, for whichever container currently holds the document.
        if (docWebView != null) {
            docWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            docWebView.clearHistory();
            ViewGroup parent = (ViewGroup) docWebView.getParent();
            if (parent != null) parent.removeView(docWebView);
            docWebView.destroy();
            docWebView = null;
        }
    }
}
