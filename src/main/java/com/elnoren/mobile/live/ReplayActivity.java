/*
 * Plays back a recorded live stream and picks what fills the container under the player. That is a
 * web viewer when getIsYunShi() returns 1, a replay chat fragment when the chat room id is valid,
 * or a web replay page otherwise. ReplayController drives playback and reports back through a
 * ReplayCallback, which adjusts the container margin, opens a floating window or records player
 * state. A device orientation listener and an observer of the system auto-rotate switch share a
 * set of boolean flags. Together they decide when to request portrait, landscape or reverse
 * landscape, so that each orientation is requested only once per change.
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

import java.net.URL;
import java.net.URLEncoder;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class ReplayActivity extends BaseActivity {

	public static final String EXTRA_LIVE_PARAMS = "liveParams";  // 直播参数

	public static final String EXTRA_SUB_TITLE = "subTitle";

	public static final String EXTRA_TYPE = "type";

	/**
	 * Marks a missing chat room; setupContent and onWindowStyleChanged also treat -1 and
	 * Integer.MIN_VALUE as no chat room.
	 */
	private static final int INVALID_CHAT_ROOM_ID = -2;

	private FrameLayout chatContainer;       /** 聊天布局 */
	
	private int chatRoomId;                  /** 聊天室id */

	private String subTitle;                 /** 子标题 */

	private ReplayController replayController;   /** 回看控制器 */

	private LiveParams liveParams;           /** 直播参数 */

	private ReplayChatFragment chatFragment;                  /** 聊天Fragment */

	private WebAppViewerFragment webReplayFragment;              /** web回放Fragment */

	private WebAppViewerFragment yunShiReplayFragment;       /** 云实回放Fragment */

	// 旋转参数
	private OrientationListener orientationListener;
	/**
	 * Player state as last reported by onPlayerStateChanged; the orientation listener clears or
	 * flips these flags as it applies rotations.
	 */
	private boolean playerCollapsed;
	private boolean playerExpanded;
	private boolean forceFullscreen;
	private boolean fullscreenLocked;
	/**
	 * Each is set once its orientation has been requested, so repeated sensor ticks in the same
	 * range do not request it again; entering another range clears them.
	 */
	private boolean portraitApplied;
	private boolean landscapeApplied;
	private boolean reverseLandscapeApplied;
	private RxPermissions permissions;
	private SettingsObserver settingsObserver;
	/**
	 * Mirrors the system auto-rotate setting: it is read at startup, refreshed by SettingsObserver
	 * and on each handled orientation tick, and forced true by onPlayerStateChanged.
	 */
	private boolean autoRotateEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay);
		// initFromIntent must run first because later steps read liveParams and permissions.
		// setupContent must come before the permission request, since startReplay needs
		// replayController.
		initFromIntent();
		setupContent();
		startOrientationListener();
		requestCameraPermission();
	}

	private void initFromIntent() {
		Bundle args = getIntent().getExtras();
		// Requires the launching intent to carry a LiveParams extra, because chatRoomId below is
		// read from it.
		liveParams = args.getParcelable(EXTRA_LIVE_PARAMS);
		subTitle = args.getString(EXTRA_SUB_TITLE);
		chatRoomId = liveParams.getChatRoomId();
		// The Handler is created in onCreate on the main thread, so onChange updates
		// autoRotateEnabled there.
		settingsObserver = new SettingsObserver(new Handler());
		autoRotateEnabled = isAutoRotateEnabled();
		permissions = new RxPermissions(this);
		SwipeBackHelper.get(this).setSwipeBackEnable(false);
	}

	private void setupContent() {
		replayController = (ReplayController) findViewById(R.id.replay_controller);
		chatContainer = (FrameLayout) findViewById(R.id.chat_container);
		// The getIsYunShi() check wins even when the chat room id is also valid; this branch
		// builds a viewer URL that carries the user info token.
		if (liveParams.getIsYunShi() == 1) {
			WebViewerParams webViewerParams = new WebViewerParams();
			webViewerParams.setUseClientTool(0);
			webViewerParams.setUrl(buildViewerUrl(liveParams));
			webViewerParams.setTitle("回看直播");
			yunShiReplayFragment = WebAppViewerFragment.newInstance(webViewerParams);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.chat_container, yunShiReplayFragment).commit();
		} else if (chatRoomId != INVALID_CHAT_ROOM_ID && chatRoomId != -1 && chatRoomId != Integer.MIN_VALUE) {
			// 直播聊天室
			chatFragment = new ReplayChatFragment();
			Bundle args = new Bundle();
			args.putParcelable(EXTRA_LIVE_PARAMS, liveParams);
			args.putInt(EXTRA_TYPE, 3);
			chatFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.chat_container, chatFragment).commit();
			// The chat fragment pulls the current DanMu time from the replay on demand through
			// this provider.
			chatFragment.setDanMuTimeProvider(new ReplayChatFragment.DanMuTimeProvider() {
				@Override
				public String getDanMuTime() {
					return replayController.getReplay().getDanMuTime();
				}
			});
		} else {
			// 直播web 回放
			WebViewerParams webViewerParams = new WebViewerParams();
			webViewerParams.setUseClientTool(0);
			// Without a chat room, the web replay page is addressed by stream name, the account's
			// puid and vdoid.
			webViewerParams.setUrl(ApiUrls.getReplayViewerUrl(liveParams.getStreamName(),
					AccountManager.getInstance().getAccount().getPuid(), liveParams.getVdoid()));
			webViewerParams.setTitle("回看直播");
			webReplayFragment = WebAppViewerFragment.newInstance(webViewerParams);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.chat_container, webReplayFragment).commit();
		}
		// The branches in onWindowStyleChanged follow the same three-way choice made above.
		replayController.setOnReplayCallback(new ReplayCallback() {
			@Override
			public void onReplayClosed(LiveParams liveParams) {
				finish();
			}

			@Override
			public void onWindowStyleChanged(LiveParams liveParams, WindowStyle style, int screenHeight, int topMargin) {
				if (liveParams.getIsYunShi() == 1) {
					// 云实回放
					if (yunShiReplayFragment == null) {
						return;
					}
					// Only the NORMAL style moves the container, setting its top margin to the
					// topMargin the controller reports; other styles leave the layout as it is.
					if (style == WindowStyle.NORMAL) {
						yunShiReplayFragment.setFullScreen(false);
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (chatContainer.getLayoutParams());
						layoutParams.topMargin = topMargin;
						chatContainer.setLayoutParams(layoutParams);
					}
				} else if (chatRoomId != INVALID_CHAT_ROOM_ID && chatRoomId != -1 && chatRoomId != Integer.MIN_VALUE) {
					// 直播聊天
					if (chatFragment == null || chatContainer == null) {
						return;
					}
					if (style == WindowStyle.NORMAL) {
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (chatContainer.getLayoutParams());
						layoutParams.topMargin = topMargin;
						chatContainer.setLayoutParams(layoutParams);
					}
				} else {
					// 直播web回放逻辑
					if (webReplayFragment == null || chatContainer == null) {
						return;
					}

					if (style == WindowStyle.NORMAL) {
						webReplayFragment.setFullScreen(false);
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (chatContainer.getLayoutParams());
						layoutParams.topMargin = topMargin;
						chatContainer.setLayoutParams(layoutParams);
					}
				}
			}

			@Override
			public void onFloatWindowRequested(LiveParams liveParams, String subTitle) {
				// With overlay permission, the replay moves to LiveService (flag "replay") with
				// the same params and subtitle, and this screen closes.
				if (FloatWindowHelper.canDrawOverlays(ReplayActivity.this)) {
					Intent intent = new Intent(ReplayActivity.this, LiveService.class);
					intent.putExtra("flag", "replay");
					intent.putExtra(EXTRA_LIVE_PARAMS, liveParams);
					intent.putExtra(EXTRA_SUB_TITLE, subTitle);
					startService(intent);
					finish();
				} else if (FloatViewSettings.isFloatTipEnabled(ReplayActivity.this)) {
					ConfirmDialog dialog = new ConfirmDialog(ReplayActivity.this);
					dialog.setTitle("开启悬浮窗播放");
					dialog.setMessage(R.string.live_float_view_tip);
					dialog.setCancelable(true);
					dialog.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							FloatViewSettings.setFloatTipEnabled(ReplayActivity.this, false);
						}
					});
					dialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							FloatWindowHelper.openPermissionSettings(ReplayActivity.this);
						}
					});
					dialog.show();
				} else {
					// With the tip disabled, the replay itself is told that the float window was
					// denied.
					if (replayController.getReplay() != null) {
						replayController.getReplay().onFloatWindowDenied();
					}
				}
			}

			@Override
			public void onPlayerStateChanged(boolean playerCollapsed, boolean playerExpanded,
											 boolean forceFullscreen, boolean fullscreenLocked) {
				ReplayActivity.this.playerCollapsed = playerCollapsed;
				ReplayActivity.this.playerExpanded = playerExpanded;
				ReplayActivity.this.forceFullscreen = forceFullscreen;
				ReplayActivity.this.fullscreenLocked = fullscreenLocked;
				// Re-enables rotation handling; the next orientation tick re-reads the real system
				// setting.
				autoRotateEnabled = true;
			}
		});
	}

	private String buildViewerUrl(LiveParams liveParams) {
		String viewerUrl = liveParams.getViewerUrl();
		// An empty viewer URL yields an empty string, and so does any parse failure below.
		if (StringUtils3.isEmpty(viewerUrl)) {
			return "";
		}

		try {
			URL url = new URL(viewerUrl);
			String query = url.getQuery();
			if (StringUtils3.isEmpty(query)) {
				// With no query, the token becomes the only parameter, e.g. path becomes
				// path?info=TOKEN.
				return viewerUrl + "?info=" + buildInfoToken();
			} else {
				StringBuilder builder = new StringBuilder();
				// Rebuilds the query and replaces any parameter beginning with info= by a fresh
				// token; a name such as myinfo= is kept because indexOf must return 0.
				String[] querys = query.split("&");
				boolean hasInfo = false;
				for (String q: querys) {
					int indexOfInfo = q.indexOf("info=");
					if (indexOfInfo == 0) {
						builder.append("info=");
						builder.append(buildInfoToken());
						builder.append("&");
						hasInfo = true;
					} else {
						builder.append(q);
						builder.append("&");
					}
				}
				if (hasInfo) {
					// Example: path?a=1&info=old becomes path?a=1&info=TOKEN. The trailing & is
					// cut and the part before the first ? is kept.
					return viewerUrl.split("\\?")[0] + "?" + builder.substring(0, builder.length() - 1);
				} else {
					// A query without info gets the token appended as a new parameter.
					return viewerUrl + "&info=" + buildInfoToken();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * URL-encoded Base64 of the UTF-8 JSON holding uid, name and avatar. Any failure yields "".
	 */
	private String buildInfoToken() {
		String info = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", AccountManager.getInstance().getAccount().getUid());
			jsonObject.put("name", AccountManager.getInstance().getAccount().getName());
			jsonObject.put("avatar", AccountManager.getInstance().getAccount().getPic());
			info = URLEncoder.encode(Base64.encodeToString(jsonObject.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	private void startOrientationListener() {
		orientationListener = new OrientationListener(this);
		orientationListener.enable();
	}

	private void requestCameraPermission() {
		// requestEach emits a Permission result for the camera. The replay is started right after
		// subscribing, and again from the result handler when access is granted; LiveException is
		// ignored in both places.
		permissions.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
			@Override
			public void accept(Permission permission) throws Exception {
				onCameraPermissionResult(permission);
			}
		});
		try {
			replayController.startReplay(liveParams, subTitle);
		} catch (LiveException ignored) {}
	}

	private void onCameraPermissionResult(Permission permission) throws Exception {
		// A denial only shows a toast.
		if (permission.granted) {
			try {
				replayController.startReplay(liveParams, subTitle);
			} catch (LiveException ignored) {}
		} else {
			ToastUtil.showToast(this, R.string.public_permission_camera);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, paired with unregisterObserver in onPause.
		settingsObserver.registerObserver();
		replayController.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		settingsObserver.unregisterObserver();
	}

	@Override
	protected void onDestroy() {
		// Releases the player before stopping orientation callbacks.
		replayController.release();
		orientationListener.disable();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The controller gets the first chance at back; true means it consumed the press.
		if (replayController.handleBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation that isn't portrait, including undefined, is passed to the replay as
		// landscape.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			if (replayController.getReplay() != null) {
				replayController.getReplay().onPortrait();
			}
		} else {
			if (replayController.getReplay() != null) {
				replayController.getReplay().onLandscape();
			}
		}
	}

	private boolean isAutoRotateEnabled() {
		try {
			// A setting value of 1 means auto-rotate is on; a missing setting counts as off.
			return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private class OrientationListener extends OrientationEventListener {

		OrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Skips all work while the flag is false. The re-read below happens only after this
			// check, so once false the flag stays false until SettingsObserver or
			// onPlayerStateChanged sets it true.
			if (!autoRotateEnabled) {
				return;
			}

			autoRotateEnabled = isAutoRotateEnabled();

			// Upright range, 0 to 44 or above 315. Unknown orientation (-1) matches no range, and
			// 45, 315 and 135 to 225 inclusive are ignored.
			if (orientation >= 0 && orientation < 45 || orientation > 315) {
				playerCollapsed = false;
				playerExpanded = false;
				landscapeApplied = false;
				reverseLandscapeApplied = false;
				// A pending forced fullscreen turns even an upright device to landscape and locks
				// it. Later upright ticks then skip the portrait request until a landscape tick
				// clears the lock.
				if (forceFullscreen) {
					chatContainer.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					forceFullscreen = false;
					fullscreenLocked = true;
					portraitApplied = false;
				} else if (!fullscreenLocked) {
					// Portrait is requested once; portraitApplied stops the request from repeating
					// on every tick.
					if (!portraitApplied) {
						portraitApplied = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						chatContainer.setVisibility(View.VISIBLE);
					}
				}
				return;
			}

			// Landscape range, 226 to 314. Example: at 280, with the player neither collapsed nor
			// expanded, the first tick hides the chat, requests landscape and sets
			// landscapeApplied, and later ticks do nothing.
			if (orientation > 225 && orientation < 315) {
				forceFullscreen = false;
				fullscreenLocked = false;
				portraitApplied = false;
				reverseLandscapeApplied = false;
				// A collapsed player goes back to portrait instead and is marked expanded, so
				// further ticks in this range leave it in portrait.
				if (playerCollapsed) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					chatContainer.setVisibility(View.VISIBLE);
					playerCollapsed = false;
					playerExpanded = true;
					landscapeApplied = false;
				} else if (!playerExpanded) {
					if (!landscapeApplied) {
						landscapeApplied = true;
						chatContainer.setVisibility(View.GONE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
				return;
			}

			// The same rules apply for the opposite side, 46 to 134, which requests reverse
			// landscape.
			if (orientation > 45 && orientation < 135) {
				forceFullscreen = false;
				fullscreenLocked = false;
				portraitApplied = false;
				landscapeApplied = false;
				if (playerCollapsed) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					chatContainer.setVisibility(View.VISIBLE);
					playerCollapsed = false;
					playerExpanded = true;
					reverseLandscapeApplied = false;
				} else if (!playerExpanded) {
					if (!reverseLandscapeApplied) {
						reverseLandscapeApplied = true;
						chatContainer.setVisibility(View.GONE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				}
			}
		}
	}

	private class SettingsObserver extends ContentObserver {

		private ContentResolver resolver;

		SettingsObserver(Handler handler) {
			super(handler);
			resolver = getContentResolver();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Keeps autoRotateEnabled in step with the system switch while the observer is
			// registered.
			autoRotateEnabled = isAutoRotateEnabled();
		}

		void registerObserver() {
			// false means only the auto-rotate URI itself is watched, not its descendants.
			resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
					false, this);
		}

		void unregisterObserver() {
			resolver.unregisterContentObserver(this);
		}
	}
}
