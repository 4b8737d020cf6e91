/*
 * Plays back a recorded live session, either from a local folder or from remote URLs carried in
 * the intent, through the player held by the LiveManager singleton. The video is drawn on a
 * TextureView, while one WebView shows the session page (chat and timeline) and a second shows a
 * shared page. The two swap between the top area and a draggable floating container on taps and
 * orientation changes. Startup runs in a fixed order, and playback is only requested once
 * permission results arrive; onPrepared then seeks to the position saved for this account, course
 * and chapter. A one-second progress loop feeds the operation bar and the session page, and
 * pausing, seeking and exiting keep the remembered position up to date.
 */
package com.elnoren.mobile.rklive;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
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
import com.elnoren.mobile.live.LivePlayerListener;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.study.account.AccountManager;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The operation bar, the toast prompt and the JavaScript bridge all call back into this one
 * activity through the three implemented interfaces.
 */
public class Rk46LiveReplayActivity extends RkBaseLiveActivity
implements RkToastLayout.ToastListener,
		RkReplayOperationLayout.OperationListener, ReplayCallback {
	
	/**
	 * Intent extra keys. When localFlagExtra is true, localParamsExtra must hold the local
	 * parameters, because loadParams reads them without a null check.
	 */
	public static final String localFlagExtra = "is_local";
	public static final String localParamsExtra = "local_params";
	
	private final LivePlayerListener playerListener = new PlayerEventHandler();
	private final JsBridge jsBridge = new JsBridge();
	/**
	 * Runs progressTask; because updateProgress removes pending callbacks first, at most one tick
	 * is ever queued.
	 */
	private final Handler handler = new Handler();
	/**
	 * Only carries the delayed drag-bounds setup from initVideoContainer; onDestroy clears it.
	 */
	private final Handler delayHandler = new Handler();
	private final ProgressTask progressTask = new ProgressTask();
	/**
	 * NORMAL means the portrait layout with the video on top. Any other style makes onBack leave
	 * landscape instead of closing the activity.
	 */
	private RkWindowStyle windowStyle = RkWindowStyle.NORMAL;
	private RxPermissions permissions;
	
	private RelativeLayout docLayout;
	private RelativeLayout docContainer;
	private TextureView videoTextureView;
	private ProgressBar loadingBar;
	private RkReplayOperationLayout operationLayout;
	private RkToastLayout toastLayout;
	private RelativeLayout chatContainer;
	private RkDragContainer dragContainer;
	
	/**
	 * chatWebView loads pageUrl and shareWebView loads share.html; both expose the same jsBridge
	 * to their scripts.
	 */
	private WebView chatWebView;
	private WebView shareWebView;
	private RkParams roomParams;
	private Rk46LiveParams liveParams;
	private Rk46LocalParams localParams;
	private boolean isLocal;
	
	private Surface videoSurface;
	private String pageUrl;
	/**
	 * Positions are in milliseconds. playPosition follows progress ticks, seeks and pauses, while
	 * savedPosition is what onPrepared seeks to: it comes from preferences at startup and from the
	 * latest pause afterwards.
	 */
	private long playPosition, savedPosition;
	private String title, courseId, chapterId;
	/**
	 * The default is replaced by a 16:9 height in initDisplaySize, which runs before initViews
	 * reads it.
	 */
	private int videoHeight = 600;
	private int screenWidth, screenHeight, statusBarHeight;
	
	/**
	 * Cleared while a connectivity prompt is shown, so a player that finishes preparing is paused
	 * instead of started.
	 */
	private boolean autoPlay = true;
	
	private static final String prefsName = "rk_46_replay";
	/**
	 * Prefix of the per-account, per-chapter position key built in getPlaybackKey.
	 */
	private static final String spKeyPrefix = "rk_sp_key_";
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_rk_replay);	
		initAll();
	}
	
	/**
	 * The order matters. Views read title, pageUrl and videoHeight from loadParams; listeners need
	 * the views; and playUrl does nothing unless LiveManager reports a player, so registerPlayer
	 * must run before the permission results can start playback.
	 */
	private void initAll() {
		loadParams();
		initViews();
		initListeners();
		registerPlayer();
		requestPermissions();
	}
	
	/**
	 * A local replay takes its page, title and ids from the parcel. A remote one needs both the
	 * "rk_params" and "live_params" extras. The saved position defaults to 0, so a first open
	 * starts at the beginning.
	 */
	private void loadParams() {
		permissions = new RxPermissions(this);
		isLocal = getIntent().getBooleanExtra(localFlagExtra, false);
		if (isLocal) {
			localParams = getIntent().getParcelableExtra(localParamsExtra);
			pageUrl = "file://" + localParams.getFilePath() + "/index.html";
			title = localParams.getCourseName();
			courseId = localParams.getCourseId();
			chapterId = localParams.getChapterId();
		} else {
			roomParams = getIntent().getParcelableExtra("rk_params");
			liveParams = getIntent().getParcelableExtra("live_params");
			courseId = roomParams.getCourseId();
			chapterId = roomParams.getChapterId();
			pageUrl = buildPlaybackUrl();
			title = liveParams.getTopic();
		}
		// getPlaybackKey uses courseId and chapterId, so this read must come after both branches
		// have set them.
		savedPosition = getPrefs().getLong(getPlaybackKey(), 0);
		initDisplaySize();
	}
	
	private void requestPermissions() {
		if (isLocal) {
			String[] permissionsArray = new String[] { Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE };
			final List<Boolean> permissionResults = new ArrayList<Boolean>(3);
			// requestEach emits one result per permission. The results are collected until all
			// three are in, then playback starts only if every one was granted.
			permissions.requestEach(permissionsArray)
			.subscribe(result -> { 
				permissionResults.add(result.granted);
				if (permissionResults.size() == 3) {
					if (permissionResults.get(0) && permissionResults.get(1) && permissionResults.get(2)) {
						// The file is named after the folder it sits in; see buildLocalVideoName.
						playUrl(localParams.getFilePath() + buildLocalVideoName(localParams.getFilePath()));
					} else {
						// Which toast appears depends on the name carried by the third result.
						if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(result.name) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(result.name)) {
							ToastUtil.showToast(this, R.string.public_permission_external_storage_failed);
						}
						if (Manifest.permission.CAMERA.equals(result.name)) {
							ToastUtil.showToast(this, R.string.public_permission_camera);
						}
					}
					// Clearing after each full set lets a repeated request count from zero again.
					permissionResults.clear();
				}
			});
		} else {
			String permission = Manifest.permission.CAMERA;
			permissions.requestEach(permission)
			.subscribe(result -> {
				if (result.granted) {
					// Remote replays play the recorded m3u8 URL once the camera permission is
					// granted.
					playUrl(liveParams.getM3u8_record_url());
				} else {
					ToastUtil.showToast(this, R.string.public_permission_camera);
				}
			});
		}
	}
	
	/**
	 * Returns the playback URL with an info parameter set to buildInfoParam. With no query,
	 * "?info=..." is appended. An existing info parameter is replaced in place, with the other
	 * parameters kept in order. Otherwise "&info=..." is appended. An empty or unparsable URL
	 * yields "".
	 */
	private String buildPlaybackUrl() {
		String result = "";
		String url = liveParams.getPlayback_url();
		if (StringUtils3.isEmpty(url)) {
			return result;
		}
		
		try {
			String query = new URL(url).getQuery();
			if (StringUtils3.isEmpty(query)) {
				url += "?info=" + buildInfoParam();
				result = url;
			} else {
				boolean hasInfo = false;
				StringBuilder paramsSB = new StringBuilder();
				for (String param : query.split("&")) {
					// Only parameters that start with "info=" count, so for a query "a=1&info=old"
					// the rebuilt query is "a=1&info=<new>&", and its trailing "&" is trimmed
					// below.
					if (param.indexOf("info=") == 0) {
						hasInfo = true;
						paramsSB.append("info=").append(buildInfoParam()).append("&");
					} else {
						paramsSB.append(param).append("&");
					}
				}
				if (hasInfo) {
					// split takes a regular expression, hence the escaped "?". arr[0] is
					// everything before the first "?".
					String[] arr = url.split("\\?");
					return arr[0] + "?" + paramsSB.substring(0, paramsSB.length() - 1);
				}
				// The existing query stays untouched and info is added as one more parameter.
				result = url + "&info=" + buildInfoParam();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * URL-encoded Base64 of a JSON object holding the account's uid, name and avatar. Any failure returns "",
	 * so the URL then carries an empty info value.
	 */
	private String buildInfoParam() {
		String result = "";
		try {
			JSONObject json = new JSONObject();
			json.put("uid", AccountManager.getInstance().getAccount().getUid());
			json.put("name", AccountManager.getInstance().getAccount().getName());
			json.put("avatar", AccountManager.getInstance().getAccount().getPic());
			// NO_WRAP keeps the Base64 text on one line. The Base64 alphabet's "+", "/" and "="
			// are then percent-encoded so they survive inside the query.
			result = URLEncoder.encode(Base64.encodeToString(json.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the last path segment, with its leading slash, plus ".mp4". For "/sdcard/rk/abc" it
	 * gives "/abc.mp4", so the caller plays "/sdcard/rk/abc/abc.mp4". An empty path or one without
	 * a slash gives "".
	 */
	private String buildLocalVideoName(String directoryPath) {
		if (TextUtils.isEmpty(directoryPath)) {
			return "";
		}
		int i = directoryPath.lastIndexOf("/");
		if (i < 0) {
			return "";
		}
		return directoryPath.substring(i) + ".mp4";
	}
	
	private void initDisplaySize() {
		statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
		screenWidth = DisplayUtils.getScreenWidth(this);
		screenHeight = DisplayUtils.getScreenHeight(this);
		// 16:9 of the screen width, truncated. A width of 1080 gives 607.5, stored as 607.
		videoHeight = (int)(screenWidth * 9.0f / 16.0f);
	}
	
	private void initViews() {
		docLayout = findViewById(R.id.rlo_doc);
		docContainer = findViewById(R.id.doc_container);
		initVideoView();
		loadingBar = findViewById(R.id.pb_loading);
		
		operationLayout = findViewById(R.id.operation_layout);
		// The bar starts visible with the title and the swap and share buttons. The toast stays
		// hidden until an error or a connectivity prompt.
		operationLayout.setVisibility(View.VISIBLE);
		operationLayout.setTitle(title).setSwapVisible(true).setShareVisible(true);
		
		toastLayout = findViewById(R.id.toast_layout);
		toastLayout.setVisibility(View.GONE);
		
		initChatWebView();
		initVideoContainer();
	}
	
	/**
	 * The texture view becomes the first child of docContainer, and docLayout is sized to full
	 * width by videoHeight. Later code checks whether child 0 is a WebView to tell which content
	 * is in the top area.
	 */
	private void initVideoView() {
		videoTextureView = new TextureView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		docContainer.addView(videoTextureView, params);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
		docLayout.setLayoutParams(params);
	}
	
	private void initChatWebView() {
		chatContainer = findViewById(R.id.chat_container);
		// Built on the application context and added to the layout by hand, so releaseChatWebView
		// must detach and destroy it.
		chatWebView = new WebView(getApplicationContext());
		chatWebView.getSettings().setJavaScriptEnabled(true);
		String ua = chatWebView.getSettings().getUserAgentString();
		// The suffix is appended to the default user agent with no separating space.
		chatWebView.getSettings().setUserAgentString(ua+"SampleLearning");
		chatWebView.getSettings().setDomStorageEnabled(true);
		chatWebView.getSettings().setUseWideViewPort(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		chatWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (chatWebView != null) {
					// Each time a page finishes loading, its shareWhiteboard script function is
					// called.
					chatWebView.loadUrl("javascript:shareWhiteboard()");
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels that load.
				handler.cancel();
			}
		});
		// Page scripts reach jsBridge as "bridge". Its callbacks arrive here through setCallback
		// in initListeners.
		chatWebView.addJavascriptInterface(jsBridge, "bridge");
		if (chatWebView != null) {
			chatWebView.loadUrl(pageUrl);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		chatWebView.setLayoutParams(params);
		chatContainer.addView(chatWebView);
	}
	
	/**
	 * The shared page starts inside the floating container, hidden. getWidth and getHeight stay 0
	 * until the container is laid out, so the bounds are computed 300 ms later from its measured
	 * size.
	 */
	private void initVideoContainer() {
		dragContainer = findViewById(R.id.video_container);
		initShareWebView();
		dragContainer.getContentView().addView(shareWebView);
		dragContainer.setVisibility(View.INVISIBLE);
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: screen 1080x2340, status bar 63, video 607 and a 300x200 container give
				// bounds (780, 607, 0, 1470).
				dragContainer.setDragBounds(screenWidth - dragContainer.getWidth(), videoHeight, 0, screenHeight - statusBarHeight - videoHeight - dragContainer.getHeight());
				dragContainer.setVisibility(View.INVISIBLE);
			}
		}, 300);
	}
	
	/**
	 * Scripts on this page may open windows. A local replay loads share.html from the replay
	 * folder; a remote one builds the address from pageUrl.
	 */
	private void initShareWebView() {
		shareWebView = new WebView(getApplicationContext());
		shareWebView.getSettings().setJavaScriptEnabled(true);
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
		if (isLocal) {
			if (shareWebView != null) {
				shareWebView.loadUrl("file://" + localParams.getFilePath() + "/share.html");
			}
		} else {
			if (shareWebView != null) {
				shareWebView.loadUrl(buildShareUrl(pageUrl));
			}
		}
	}
	
	/**
	 * Keeps only the protocol and host of the given URL and adds "/js/share.html", so any port or
	 * path is dropped. An empty or malformed URL is caught and gives "".
	 */
	private String buildShareUrl(String url) {
		String result = "";
		try {
			URL parsed = new URL(url);
			String host = parsed.getHost();
			result = parsed.getProtocol() + "://" + host + "/js/share.html";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void initListeners() {
		jsBridge.setCallback(this);
		operationLayout.setListener(this);
		toastLayout.setListener(this);
		// Swapping views detaches and re-adds the texture view, which destroys its texture and
		// later makes a new one. The surface is therefore rebuilt on each
		// onSurfaceTextureAvailable and released on each destroy.
		videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// Only creates a surface when none is held, so an old surface is never overwritten
				// without release.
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
				if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().getPlayer().isPlaying()) {
					LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
				}
			}
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				if (LiveManager.getInstance().hasPlayer()) {
					// The player is detached before the surface is released, so it never draws
					// into a released surface.
					LiveManager.getInstance().getPlayer().setSurface(null);
				}
				if (videoSurface != null) {
					videoSurface.release();
					videoSurface = null;
				}
				// Returning true lets the TextureView release the SurfaceTexture itself.
				return true;
			}
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
		// A tap on the floating container swaps its content with the top area.
		dragContainer.setDragListener(new RkDragContainer.DragListener() {
			@Override
			public void onClick() {
				swapVideoAndDoc();
			}
		});
	}
	
	private void registerPlayer() {
		// The same listener is removed in onDestroy before the manager is released.
		LiveManager.getInstance().init(this);
		LiveManager.getInstance().addPlayerListener(playerListener);
	}
	
	/**
	 * A local file is given to the player as a URI, while a remote URL goes through the manager.
	 * Preparation is asynchronous, and onPrepared decides whether to start. An empty URL, a
	 * missing player or any thrown exception leaves playback unrequested.
	 */
	private void playUrl(String url) {
		try {
			if (!TextUtils.isEmpty(url) && LiveManager.getInstance().hasPlayer()) {
				if (isLocal) {
					LiveManager.getInstance().getPlayer().setDataSource(this, Uri.parse(url));
				} else {
					LiveManager.getInstance().setDataSource(url);
				}
				LiveManager.getInstance().getPlayer().prepareAsync();
				LiveManager.getInstance().setPlayRequested(true);
			}
		} catch (Exception e) {
		}
	}
	
	private void stopPlayer() {
		// The flags are cleared before stopping, so later callbacks see the player as unprepared.
		LiveManager.getInstance().setPlayRequested(false);
		LiveManager.getInstance().setPrepared(false);
		if (LiveManager.getInstance().hasPlayer()) {
			LiveManager.getInstance().getPlayer().stop();
		}
	}
	
	private void cancelProgressUpdate() {
		handler.removeCallbacks(progressTask);
	}
	
	/**
	 * One progress tick. Within 500 ms of the end, it pauses playback (which also cancels the
	 * loop) and stops. Otherwise it pushes the position to the bar and the session page, then
	 * schedules the next tick in one second, whether or not a player exists.
	 */
	private void updateProgress() {
		handler.removeCallbacks(progressTask);
		
		if (LiveManager.getInstance().isPrepared() && LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().getPlayer().getDuration() > 0) {
			// Example: with duration 120000 and position 119600 the gap is 400, so playback
			// pauses.
			if (LiveManager.getInstance().getPlayer().getDuration() - LiveManager.getInstance().getPlayer().getCurrentPosition() < 500) {
				pausePlayback();
				return;
			}
		}
		
		if (LiveManager.getInstance().hasPlayer()) {
			playPosition = LiveManager.getInstance().getPlayer().getCurrentPosition();
			operationLayout.setProgress(LiveManager.getInstance().getPlayer().getCurrentPosition());
			operationLayout.setDuration(LiveManager.getInstance().getPlayer().getDuration());
			
			if (LiveManager.getInstance().getPlayer().getDuration() > 0) {
				if (chatWebView != null) {
					// The page receives seconds: a position of 65400 ms in a 3600000 ms replay is
					// sent as '65' and '3600'.
					chatWebView.loadUrl("javascript:onPlaybackTurnseqCallback('" + (LiveManager.getInstance().getPlayer().getCurrentPosition() / 1000) + "', '" + (LiveManager.getInstance().getPlayer().getDuration() / 1000) + "')");
				}
			}
		}
		
		handler.postDelayed(progressTask, 1000);
	}
	
	private class ProgressTask implements Runnable {
		@Override public void run() {
			updateProgress();
		}
	}
	
	/**
	 * Drives the loading bar from buffering and loading events and reacts to the player's
	 * preparation, size and error events.
	 */
	private class PlayerEventHandler implements LivePlayerListener {
		@Override
		public void onCompletion() {
		}
		@Override
		public void onBufferEnd() {
			loadingBar.setVisibility(View.GONE);
		}
		@Override
		public void onBufferStart() {
			loadingBar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onLoadingStart() {
			loadingBar.setVisibility(View.VISIBLE);
		}
		public void onReconnect() {
			loadingBar.setVisibility(View.VISIBLE);
			if (LiveManager.getInstance().hasPlayer()) {
				// Reloads the current data source in accurate mode.
				LiveManager.getInstance().getPlayer().reload(LiveManager.getInstance().getPlayer().getDataSource(), false,
						KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
			}
		}
		@Override
		public void onLoadingEnd() {
			loadingBar.setVisibility(View.GONE);
		}
		@Override
		public void onPrepared() {
			LiveManager.getInstance().setPrepared(true);
			if (LiveManager.getInstance().hasPlayer()) {
				LiveManager.getInstance().setVideoWidth(LiveManager.getInstance().getPlayer().getVideoWidth());
				LiveManager.getInstance().setVideoHeight(LiveManager.getInstance().getPlayer().getVideoHeight());
				LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
				if (savedPosition > 0) {
					LiveManager.getInstance().getPlayer().seekTo(savedPosition);
				}
				
				if (autoPlay) {
					LiveManager.getInstance().getPlayer().start();
				} else {
					if (LiveManager.getInstance().isPrepared()) {
						LiveManager.getInstance().getPlayer().pause();
					}
				}
			}
			loadingBar.setVisibility(View.GONE);
		}
		@Override
		public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int sarNum, int sarDen, int width, int height) {
			// Only a positive size that differs from the recorded one updates the manager and
			// reapplies the scaling mode.
			if (width > 0 && height > 0 && (width != LiveManager.getInstance().getVideoWidth() || height != LiveManager.getInstance().getVideoHeight())) {
				LiveManager.getInstance().setVideoWidth(iMediaPlayer.getVideoWidth());
				LiveManager.getInstance().setVideoHeight(iMediaPlayer.getVideoHeight());
				if (LiveManager.getInstance().hasPlayer()) {
					LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
				}
			}
		}
		@Override
		public void onError(int errorCode, int extra) {
			// Two codes show the reload prompt and one resets the player; any other code is
			// ignored.
			if (errorCode == -10002 || errorCode == -10004) {
				toastLayout.setContent("连接直播出错 (" + errorCode + ")").setOperateText(R.string.cc_reload);
				toastLayout.setVisibility(View.VISIBLE);
			} else if (errorCode == -1004) {
				resetPlayer();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumePlayback();
	}
	
	/**
	 * Starts the player only when it is prepared, then seeks to playPosition. A playPosition of 0,
	 * which pausePlayback sets at the end of the replay, restarts from the beginning. Finally it
	 * restarts the progress loop.
	 */
	private void resumePlayback() {
		if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isPrepared()) {
			LiveManager.getInstance().getPlayer().start();
		}
		if (playPosition > 0) {
			if (LiveManager.getInstance().hasPlayer()) {
				LiveManager.getInstance().getPlayer().seekTo(playPosition);
			}
		} else {
			if (LiveManager.getInstance().hasPlayer()) {
				LiveManager.getInstance().getPlayer().seekTo(0);
			}
		}
		
		operationLayout.setPlaying(true);
		if (LiveManager.getInstance().hasPlayer()) {
			operationLayout.setDuration(LiveManager.getInstance().getPlayer().getDuration());
		}
		updateProgress();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pausePlayback();
	}
	
	/**
	 * Pauses a prepared player and records where it stopped. When the player is stopped within 500
	 * ms of the end, the bar shows full progress and playPosition becomes 0, so the next resume
	 * starts over.
	 */
	private void pausePlayback() {
		if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isPrepared()) {
			LiveManager.getInstance().getPlayer().pause();
		}
		operationLayout.setPlaying(false);
		if (LiveManager.getInstance().hasPlayer() && !LiveManager.getInstance().getPlayer().isPlaying() && LiveManager.getInstance().getPlayer().getDuration() - LiveManager.getInstance().getPlayer().getCurrentPosition() < 500) {
			operationLayout.setProgress(LiveManager.getInstance().getPlayer().getDuration());
			playPosition = 0;
		} else {
			if (LiveManager.getInstance().hasPlayer()) {
				playPosition = LiveManager.getInstance().getPlayer().getCurrentPosition();
			}
		}
		// Copied so that a later onPrepared, for example after resetPlayer, seeks back to this
		// point.
		savedPosition = playPosition;
		if (LiveManager.getInstance().hasPlayer()) {
			operationLayout.setDuration(LiveManager.getInstance().getPlayer().getDuration());
		}
		// Stops the one-second loop started by updateProgress.
		cancelProgressUpdate();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseChatWebView();
		releaseShareWebView();
		// Drops the pending drag-bounds runnable so it cannot run against a destroyed activity.
		delayHandler.removeCallbacksAndMessages(null);
		LiveManager.getInstance().removePlayerListener(playerListener);
		LiveManager.getInstance().release();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Loads a blank page and clears history, then detaches the view from its parent before
	 * destroying it. The field becomes null, so later script calls guarded by null checks are
	 * skipped.
	 */
	private void releaseChatWebView() {
		if (chatWebView != null) {
			chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			chatWebView.clearHistory();
			ViewParent viewParent = chatWebView.getParent();
			if(viewParent != null) {
				((ViewGroup)viewParent).removeView(chatWebView);
			}
			chatWebView.destroy();
			chatWebView = null;
		}
	}
	
	private void releaseShareWebView() {
		if (shareWebView != null) {
			shareWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			shareWebView.clearHistory();
			ViewParent viewParent = shareWebView.getParent();
			if(viewParent != null) {
				((ViewGroup)viewParent).removeView(shareWebView);
			}
			shareWebView.destroy();
			shareWebView = null;
		}
	}

	/**
	 * In the portrait layout, the position is committed synchronously under the account and
	 * chapter key before the player stops and the activity finishes. In any other style, JsBridge
	 * is asked to unlock landscape if it is locked, otherwise to switch to portrait.
	 */
	@Override
	public void onBack() {
		if (windowStyle == RkWindowStyle.NORMAL) {
			getPrefs().edit().putLong(getPlaybackKey(), playPosition).commit();
			stopPlayer();
			finish();
		} else {
			if (JsBridge.isLandscapeLocked()) {
				JsBridge.unlockLandscape();
			} else {
				JsBridge.switchToPortrait();
			}
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}
	
	/**
	 * Each branch removes index 0 from both containers, so each must hold exactly one child. With
	 * the doc on top, the video returns to the top and the floating container is hidden; otherwise
	 * the doc moves up and the video floats, shown.
	 */
	@Override
	public void onSwapVideoDoc() {
		if (docContainer.getChildAt(0) instanceof WebView) {
			docContainer.removeViewAt(0);
			dragContainer.getContentView().removeViewAt(0);
			docContainer.addView(videoTextureView);
			dragContainer.getContentView().addView(shareWebView);
			onShowStatusChanged(false);
			operationLayout.setVideoShown(true);
		} else {
			docContainer.removeViewAt(0);
			dragContainer.getContentView().removeViewAt(0);
			docContainer.addView(shareWebView);
			dragContainer.getContentView().addView(videoTextureView);
			onShowStatusChanged(true);
			operationLayout.setVideoShown(true);
		}
	}

	/**
	 * Makes sure the doc is on top and the video is floating, then sets the floating container's
	 * visibility from the flag. On the UI thread, onShowStatusChanged runs at once, so the flag
	 * decides the final visibility.
	 */
	@Override
	public void setVideoVisible(boolean visible) {
		if (docContainer.getChildAt(0) instanceof WebView) {
			onShowStatusChanged(true);
			dragContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else {
			docContainer.removeViewAt(0);
			dragContainer.getContentView().removeViewAt(0);
			docContainer.addView(shareWebView);
			dragContainer.getContentView().addView(videoTextureView);
			onShowStatusChanged(true);
			dragContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onShare() {
		// Only remote replays have room parameters, so sharing does nothing for local ones.
		if (roomParams != null) {
			new ShareDialog(this, roomParams.getShareParams()).show();
		}
	}

	@Override
	public void onPlayingChanged(boolean isPlaying) {
		
	}

	@Override
	public void onPlayToggled(boolean isPlay) {
		if (isPlay) {
			resumePlayback();
		} else {
			pausePlayback();
		}
	}

	@Override
	public void onDanmaku() {
		JsBridge.toggleDanmaku();
	}

	@Override
	public void onCourseChanged(boolean visible) {

	}

	@Override
	public void onDocChanged(boolean visible) {

	}

	/**
	 * Positions are in milliseconds. If the player is paused and the target is within 500 ms of
	 * the end, playPosition becomes 0 so a resume starts over, yet the player still seeks to the
	 * requested point. Example: duration 60000 and a seek to 59800 while paused.
	 */
	@Override
	public void onSeek(long position) {
		if (LiveManager.getInstance().hasPlayer() && !LiveManager.getInstance().getPlayer().isPlaying()) {
			if (LiveManager.getInstance().getPlayer().getDuration() - position < 500) {
				playPosition = 0;
			} else {
				playPosition = position;
			}
		} else {
			playPosition = position;
		}
		if (LiveManager.getInstance().hasPlayer()) {
			LiveManager.getInstance().getPlayer().seekTo(position);
			operationLayout.setProgress(position).setDuration(LiveManager.getInstance().getPlayer().getDuration());
		}
	}

	/**
	 * The new speed is applied to the player directly.
	 */
	@Override
	public void onSpeedChange(float speed) {
		if (LiveManager.getInstance().hasPlayer()) {
			LiveManager.getInstance().getPlayer().setSpeed(speed);
		}
	}

	@Override
	public void onSeekDelta(float delta) {
		// Each unit of delta moves 60 ms: a delta of 100 adds 6000 ms. The result is clamped to 0
		// here and to the duration below.
		playPosition = (long) (playPosition + delta * 60f);
		if (playPosition < 0) {
			playPosition = 0;
		}
		if (LiveManager.getInstance().hasPlayer()) {
			if (playPosition > LiveManager.getInstance().getPlayer().getDuration()) {
				playPosition = LiveManager.getInstance().getPlayer().getDuration();
			}
			String progress = TimeFormatter.formatDuration(playPosition);
			String duration = TimeFormatter.formatDuration(LiveManager.getInstance().getPlayer().getDuration());
			LiveManager.getInstance().getPlayer().seekTo(playPosition);
			operationLayout.setTimeText(progress + "/" + duration).setProgress(playPosition).setDuration(LiveManager.getInstance().getPlayer().getDuration());
		}
	}

	/**
	 * Same save, stop and finish as onBack in the portrait layout.
	 */
	@Override
	public void onExit() {
		getPrefs().edit().putLong(getPlaybackKey(), playPosition).commit();
		stopPlayer();
		finish();
	}

	@Override
	public void onOperate(int action) {
		if (action == 2) {// continue playback
			autoPlay = true;
			resumePlayback();
		} else if (action == 1) {// reload the stream
			autoPlay = true;
			reloadPlayer();
		}
		// Whatever the action, the prompt is hidden and the operation bar comes back.
		toastLayout.setVisibility(View.GONE);
		operationLayout.setVisibility(View.VISIBLE);
	}
	
	private void reloadPlayer() {
		if (LiveManager.getInstance().hasPlayer()) {
			LiveManager.getInstance().getPlayer().reload(LiveManager.getInstance().getPlayer().getDataSource(), false,
					KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
		}
	}
	
	/**
	 * softReset clears the player, which is then given its own data source again and prepared
	 * asynchronously. The current surface, if any, is reattached, and onPrepared later seeks to
	 * savedPosition.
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
		// Marshalled onto the UI thread, because WebView calls must run there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shareWebView != null) {
					// JSONObject.quote produces a quoted, escaped string literal, so quotes or
					// line breaks in the message cannot break the script call.
					shareWebView.loadUrl("javascript:onMsgRecive(" + JSONObject.quote(message) + ")");
				}
			}
		});
	}

	/**
	 * Tells the session page "1" or "0" and shows or hides the floating container to match.
	 */
	@Override
	public void onShowStatusChanged(final boolean show) {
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
	
	/**
	 * Tap handler for the floating container. Unlike onSwapVideoDoc, it leaves the floating
	 * container visible in both directions.
	 */
	private void swapVideoAndDoc() {
		if (docContainer.getChildAt(0) instanceof WebView) {
			docContainer.removeViewAt(0);
			dragContainer.getContentView().removeViewAt(0);
			docContainer.addView(videoTextureView);
			dragContainer.getContentView().addView(shareWebView);
			onShowStatusChanged(true);
			operationLayout.setVideoShown(true);
		} else {
			docContainer.removeViewAt(0);
			dragContainer.getContentView().removeViewAt(0);
			docContainer.addView(shareWebView);
			dragContainer.getContentView().addView(videoTextureView);
			onShowStatusChanged(true);
			operationLayout.setVideoShown(true);
		}
	}
	
	private SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		}
		return prefs;
	}
	
	/**
	 * Example: puid 42, course 7 and chapter 9 give "rk_sp_key_42_7_9". A null id appears as
	 * "null" in the key.
	 */
	private String getPlaybackKey() {
		return spKeyPrefix + AccountManager.getInstance().getAccount().getPuid() + "_" + courseId + "_" + chapterId;
	}
	
	@Override
	protected void onPortrait() {
		super.onPortrait();
		
		// Repeated portrait callbacks are ignored once the layout is already NORMAL.
		if (windowStyle == RkWindowStyle.NORMAL) return;
		showSmallWindow();
	}
	
	/**
	 * Puts the video back on top at videoHeight, hides the floating container, shows the chat area
	 * and recomputes the drag bounds. The screen sizes measured at startup are used as they are.
	 */
	private void showSmallWindow() {
		windowStyle = RkWindowStyle.NORMAL;
		final int width = screenWidth;
		final int height = screenHeight;
		if (docContainer.getChildAt(0) instanceof WebView) {
			// Bails out when either container is empty, since the swap below removes index 0 from
			// both.
			if (docContainer.getChildCount() <= 0 || dragContainer.getContentView().getChildCount() <= 0) {
				return;
			}
			docContainer.removeViewAt(0);
			dragContainer.getContentView().removeViewAt(0);
			docContainer.addView(videoTextureView);
			dragContainer.getContentView().addView(shareWebView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
			docLayout.setLayoutParams(params);
			onShowStatusChanged(false);
			chatContainer.setVisibility(View.VISIBLE);
			dragContainer.setDragBounds(width - dragContainer.getWidth(), videoHeight, 0, height - statusBarHeight - videoHeight - dragContainer.getHeight());
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
			docLayout.setLayoutParams(params);
			onShowStatusChanged(false);
			chatContainer.setVisibility(View.VISIBLE);
			dragContainer.setDragBounds(width - dragContainer.getWidth(), videoHeight, 0, height - statusBarHeight - videoHeight - dragContainer.getHeight());		
		}
		// Portrait shows the full-screen and share buttons; landscape hides them.
		operationLayout.setLockVisible(false).setFullScreenVisible(true).setShareVisible(true).setSwapVisible(true).setVideoShown(true);
	}

	@Override
	protected void onLandscape() {
		super.onLandscape();
		
		if (windowStyle == RkWindowStyle.LARGE) return;
		showLargeWindow();
	}
	
	/**
	 * Fills the top area with the doc, moves the video into the floating container and hides the
	 * chat. The startup width and height are swapped, taking that measurement as portrait.
	 */
	private void showLargeWindow() {
		windowStyle = RkWindowStyle.LARGE;
		final int width = screenHeight;
		final int height = screenWidth;
		if (docContainer.getChildAt(0) instanceof WebView) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			docLayout.setLayoutParams(params);
			onShowStatusChanged(true);
			// The margins are 20 dp at the sides and 50 dp at the ends. At a density of 3 (60 and
			// 150 px), a 2340 px width, a 1080 px height, a 63 px status bar and a 300x200
			// container give (1980, 667, 60, 150).
			dragContainer.setDragBounds(width - dragContainer.getWidth() - DisplayUtils.dp2px(this, 20.0f), height - statusBarHeight - dragContainer.getHeight() - DisplayUtils.dp2px(this, 50.0f), DisplayUtils.dp2px(this, 20.0f), DisplayUtils.dp2px(this, 50.0f));
			chatContainer.setVisibility(View.GONE);
		} else {
			if (docContainer.getChildCount() <= 0 || dragContainer.getContentView().getChildCount() <= 0) {
				return;
			}
			docContainer.removeViewAt(0);
			dragContainer.getContentView().removeViewAt(0);
			docContainer.addView(shareWebView);
			dragContainer.getContentView().addView(videoTextureView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			docLayout.setLayoutParams(params);
			onShowStatusChanged(true);
			dragContainer.setDragBounds(width - dragContainer.getWidth() - DisplayUtils.dp2px(this, 20.0f), height - statusBarHeight - dragContainer.getHeight() - DisplayUtils.dp2px(this, 50.0f), DisplayUtils.dp2px(this, 20.0f), DisplayUtils.dp2px(this, 50.0f));
			chatContainer.setVisibility(View.GONE);
		}
		operationLayout.setLockVisible(false).setFullScreenVisible(false).setShareVisible(false).setSwapVisible(true).setVideoShown(true);
	}

	@Override
	protected void onReverseLandscape() {
		super.onReverseLandscape();
		
		// Reverse landscape shares the landscape layout and skips the work when already LARGE.
		if (windowStyle == RkWindowStyle.LARGE) return;
		showLargeWindow();
	}
	
	/**
	 * Local replays ignore connectivity. With no network or off Wi-Fi, playback pauses and autoPlay
	 * is cleared until the user answers the prompt. On Wi-Fi playback resumes, and the
	 * player is reset if the manager asks for it.
	 */
	@Override
	protected void onConnectivityChanged(boolean hasConnection, boolean isWifiConnected) {
		super.onConnectivityChanged(hasConnection, isWifiConnected);
		if (isLocal) {
			return;
		}
		
		if (!hasConnection) {			
			operationLayout.setVisibility(View.GONE);
			// Both prompts hide the operation bar. The user's answer comes back through onOperate,
			// which sets autoPlay again.
			toastLayout.setContent(R.string.cc_no_network).setOperateText(R.string.cc_reload);
			toastLayout.setVisibility(View.VISIBLE);
			autoPlay = false;
			pausePlayback();
		} else {
			if (!isWifiConnected) {
				operationLayout.setVisibility(View.GONE);
				toastLayout.setContent(R.string.cc_is_wifi).setOperateText(R.string.cc_go_on);
				toastLayout.setVisibility(View.VISIBLE);
				autoPlay = false;
				pausePlayback();
			} else {
				operationLayout.setVisibility(View.VISIBLE);
				toastLayout.setVisibility(View.GONE);
				autoPlay = true;
				resumePlayback();
				if (LiveManager.getInstance().needsReset()) {
					resetPlayer();
				}
			}
		}
	}

}
