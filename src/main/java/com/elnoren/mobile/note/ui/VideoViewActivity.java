/*
 * Plays one video attachment full screen through an IjkMediaPlayer drawn on a TextureRenderView,
 * and a long press opens a menu to forward the video, upload it to a cloud disk or save it to the
 * gallery. onCreate takes the path from the intent or from the attachment's video, retrying a
 * fetch while the video is not ready. resolvePlayUrl then, for player type 1, either hands the
 * video to ClassTaskDispatcher and finishes, or sets up the render view. A player is built only
 * once the render surface exists (onSurfaceCreated calls startPlayback), and playState,
 * targetState and pendingSeekPosition, shared by the listeners, decide when start and seek may
 * run. A background thread polls the position every 500 ms while progressUpdating is true, and
 * ControlsHandler shows and hides the controls on a 3 s timer.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.core.util.PopupTracker;
import com.elnoren.download.DownloadListener2;
import com.elnoren.download.FileDownloader;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.LanguageHeaders;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.CloudDiskHelper2;
import com.elnoren.mobile.clouddisk.CloudDiskPicker;
import com.elnoren.mobile.clouddisk.UploadTask2;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.fanya.ClassTaskDispatcher;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.task.NoteVideoHelper;
import com.elnoren.mobile.widget.SectorProgressView;
import com.elnoren.mobile.widget.media.render.VideoSurface;
import com.elnoren.mobile.widget.media.render.VideoSurfaceCallback;
import com.elnoren.mobile.widget.media.TextureRenderView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.cache.CachePathUtil;
import com.fanzhou.storage.StorageManager;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoViewActivity extends BaseActivity implements OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Intent boolean extra, default true; when false, a long press on clickView shows no options
     * popup.
     */
    public static final String EXTRA_SHOW_BOTTOM_PANEL = "show_bottom_panel";

    /**
     * Scale modes for renderView.setAspectRatio; setupRenderView passes only SCALE_ASPECT_FIT.
     */
    public static final int SCALE_ASPECT_FIT = 0;
    public static final int SCALE_ASPECT_FILL = 1;
    public static final int SCALE_FILL_PARENT = 1;
    public static final int SCALE_16_9 = 2;


    /**
     * Values for playState and targetState. isPlayerReady treats IDLE, PREPARING and ERROR as not
     * ready, so start, seek and position reads go through only in PREPARED, PLAYING, PAUSED and
     * COMPLETED.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = -1;

    /**
     * deliverResult and onLoadingInBackground act only on a loader with this id.
     */
    private static final int LOADER_ID_PLAY_URL = 0x98;

    /**
     * Local file path or URL being played. startPlayback does nothing while it is empty; it is set
     * from the intent, the attachment, the fetch callback or a finished download.
     */
    private String videoPath = "";
    protected int playPosition = 0;

    private View clickView;
    private TextureRenderView renderView;
    private IjkMediaPlayer mediaPlayer;

    FrameLayout videoContainer;


    private ImageView coverImage;
    /**
     * Loop flag for the polling thread; clearing it ends the loop after the thread's current 500
     * ms sleep.
     */
    private boolean progressUpdating;
    private SeekBar seekBar;
    private ImageButton playPauseButton;
    /**
     * Set when the play/pause button pauses. When the button starts a player with this flag unset,
     * playback is rewound to 0 and a new polling thread is started.
     */
    private boolean pausedByUser;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private String pendingTitle;
    private String pendingLabel;


    private int pendingIndex;
    private int seekOffset;
    private View controlsView;
    private View loadingView;
    private int videoType;

    /**
     * FileDownloader tag for the gallery download; used to check, cancel and filter that
     * download's callbacks.
     */
    private static final String DOWNLOAD_TAG = "videofile";
    private View downloadView;
    private SectorProgressView downloadProgressView;

    private View uploadView;
    private ProgressBar uploadProgressBar;
    private TextView closeUploadButton;
    private TextView uploadPercentText;
    private View uploadingLayout;
    private View uploadSuccessLayout;
    private View uploadFailLayout;
    private TextView retryText;

    /**
     * Fetches an attachment's video when it has no file path yet; results arrive through the
     * callback set in listenForVideoReady.
     */
    private NoteVideoHelper videoFetcher;

    /**
     * Counts onVideoPending calls for the current fetch; after the limit in that callback the
     * fetch stops.
     */
    private int loadRetryCount = 0;

    // all possible internal states
    private int playState = STATE_IDLE;
    /**
     * The state playback should reach. startPlayer sets it to PLAYING even before the player is
     * ready, so onPrepared or onSurfaceChanged can start the player later.
     */
    private int targetState = STATE_IDLE;

    private Display display;
    private long prepareStartTime = 0;
    private long preparedTime = 0;
    private long seekStartTime = 0;
    private long seekCompleteTime = 0;
    /**
     * Last buffering percent from bufferingListener, reset to 0 for each new player.
     */
    private int bufferPercent = 0;

    /**
     * Size and sample aspect ratio reported by the player. setupRenderView reapplies a pair only
     * when both of its values are positive.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Last surface size from onSurfaceChanged; onPrepared compares it with the video size before
     * starting.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Rotation from MEDIA_INFO_VIDEO_ROTATION_CHANGED, reapplied each time setupRenderView runs.
     */
    private int videoRotation;
    private int videoSarNum;
    private int videoSarDen;
    /**
     * Seek in milliseconds asked for while the player was not ready; 0 means none. onPrepared and
     * onSurfaceChanged apply it.
     */
    private int pendingSeekPosition;
    /**
     * From the "transfer" extra, default true; decides whether the popup's forward entry is
     * visible.
     */
    private boolean allowForward;

    private Attachment attachment;
    /**
     * Non-null once a download has begun; back navigation uses it with DOWNLOAD_TAG to cancel a
     * running download.
     */
    private FileDownloader downloader;
    private boolean showBottomPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Path choice below: the intent path wins, then the attachment video's file path, then a
        // fetch of the video.
        videoPath = getIntent().getStringExtra("attVideo_path");
        attachment = getIntent().getParcelableExtra("videoAttachment");
        videoType = getIntent().getIntExtra("video_type", 0);
        allowForward = getIntent().getBooleanExtra("transfer", true);
        showBottomPanel = getIntent().getBooleanExtra(EXTRA_SHOW_BOTTOM_PANEL, true);
        videoType = 1;
        videoFetcher = new NoteVideoHelper(this);
        // Keeps the screen on while this window is shown, independent of the player's own
        // setScreenOnWhilePlaying.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.view_attachment_video_play);
        
        renderView = (TextureRenderView) findViewById(R.id.sv);
        videoContainer = findViewById(R.id.video_container);
        clickView = findViewById(R.id.clickView);
        // Taps on clickView reach onClick's clickView branch, which toggles the controls.
        clickView.setOnClickListener(this::onClick);
        controlsView = findViewById(R.id.view_video_ctrl);
        coverImage = findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.pbLoading);
        playPauseButton = findViewById(R.id.video_ib_play_pause);
        currentTimeView = findViewById(R.id.video_tv_current_time);
        totalTimeView = findViewById(R.id.video_tv_total_time);
        seekBar = findViewById(R.id.video_sb_process_play);
        findViewById(R.id.ivBack).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseButton.setOnClickListener(this);
        // Stays disabled until updateProgress enables it once the player is prepared.
        playPauseButton.setEnabled(false);

        uploadView = findViewById(R.id.upload_view);
        // Hidden until uploadListener.onUploadStart shows it.
        uploadView.setVisibility(View.GONE);
        uploadProgressBar = uploadView.findViewById(R.id.progress_bar);
        closeUploadButton = uploadView.findViewById(R.id.btn_close);
        closeUploadButton.setOnClickListener(this);
        uploadPercentText = uploadView.findViewById(R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(R.id.rl_upload);
        uploadSuccessLayout = uploadView.findViewById(R.id.rl_upload_success);
        uploadFailLayout = uploadView.findViewById(R.id.rl_upload_fail);
        retryText = uploadView.findViewById(R.id.tv_fail_reload);
        retryText.setText("上传失败");

        //界面--下载
        downloadView = findViewById(R.id.downloadView);
        downloadView.setVisibility(View.GONE);
        downloadProgressView = (SectorProgressView) findViewById(R.id.sector_progress);
        // With neither a path nor an attachment video, only a toast is shown and nothing plays.
        if (TextUtils.isEmpty(videoPath)) {
            if (attachment != null) {
                AttVideo attVideo = attachment.getAtt_video();
                if (attVideo != null) {
                    if (!TextUtils.isEmpty(attVideo.getFile_path())) {
                        videoPath = attVideo.getFile_path();
                        resolvePlayUrl();
                    } else {
                        // The callback is set before loadVideo so the fetch result reaches it; the
                        // cached cover is shown while waiting.
                        listenForVideoReady(attVideo);
                        loadCoverImage();
                        videoFetcher.loadVideo(attVideo);
                    }
                } else {
                    Toast.makeText(this, "播放路径为空", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "播放路径为空", Toast.LENGTH_LONG).show();
            }
        } else {
            resolvePlayUrl();
        }
    }

    /**
     * Installs the fetch callback. A ready video sets videoPath and resolves the URL; a pending
     * one is fetched again 2 s later; a failure returns false without retrying.
     */
    private void listenForVideoReady(AttVideo video) {
        videoFetcher.setVideoCallback(new NoteVideoHelper.VideoFetchCallback() {
            @Override
            public boolean onVideoReady(String path, AttVideo attVideo) {
                videoPath = path;
                resolvePlayUrl();
                return true;
            }

            @Override
            public boolean onVideoPending(AttVideo attVideo) {
                // A finishing activity stops the retry chain by returning false.
                if (ActivityUtils.isFinishing(VideoViewActivity.this))
                    return false;
                // Example: pending calls 1 to 20 each schedule a reload 2000 ms later, about 40 s
                // in all; the 21st shows the failure toast and returns false.
                loadRetryCount++;
                if (loadRetryCount > 20) {
                    ToastUtil.showToast(VideoViewActivity.this, R.string.video_load_fail);
                    return false;
                }
                // Posted on the video container, so toggleControls clearing controlsHandler does
                // not cancel this reload.
                videoContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity may have closed during the 2 s delay.
                        if (ActivityUtils.isFinishing(VideoViewActivity.this))
                            return;
                        videoFetcher.loadVideo(attVideo);
                    }
                }, 2000);
                return true;
            }

            @Override
            public boolean onVideoFailed(AttVideo attVideo) {
                return false;
            }
		});
	}

    /**
     * Shows a cover only if it already exists as a file under the cache path for the attachment's
     * cover URL; no network load is made here.
     */
    private void loadCoverImage() {
        if (attachment == null)
            return;
        AttVideo attVideo = attachment.getAtt_video();
        if (attVideo == null)
            return;
        String cover = CachePathUtil.getCoverPath(attVideo.getCoverUrl());
        if (TextUtils.isEmpty(cover))
            return;
        File coverFile = new File(cover);
        if (TextUtils.isEmpty(cover) || !coverFile.isFile())
            return;
        // Glide decodes the file as a Bitmap with RESOURCE disk caching, a placeholder while
        // loading, an error drawable and no animation.
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.dynamic_place_holder) // 正在加载中的图片
                .error(R.drawable.ic_default_chat_image)
                .dontAnimate();
        Glide.with(this).applyDefaultRequestOptions(options).asBitmap().load(coverFile).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
				if (ActivityUtils.isFinishing(VideoViewActivity.this))
					return;
				if (bitmap != null
						&& !bitmap.isRecycled()) {
					// The cover is set only when no player exists or it is not playing, so it
					// never covers a running video; the polling thread hides it once the position
					// passes 0.
					if (mediaPlayer == null
							|| !mediaPlayer.isPlaying()) {
						coverImage.setImageBitmap(bitmap);
						coverImage.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Message 1 hides the controls; message 2 shows them and schedules a hide 3 s later. Both are
	 * ignored while no player exists.
	 */
	private class ControlsHandler extends android.os.Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// hide controls
					if (mediaPlayer != null) {
						controlsView.setVisibility(View.GONE);
					}
					break;
				case 2:
					// show controls
					if (mediaPlayer != null) {
						controlsView.setVisibility(View.VISIBLE);
						scheduleControlsHide();
					}
					break;
			}
		}
	}

	/**
	 * Built during construction on the main thread, so its messages and posted runnables run on
	 * the main looper; the polling thread uses it for view changes.
	 */
	private ControlsHandler controlsHandler = new ControlsHandler();

	/**
	 * Resets the position, time label and seek bar to the start. The seek bar stays disabled until
	 * updateProgress runs again, while the play/pause button stays enabled so the next press
	 * restarts from 0.
	 */
	protected void onPlaybackCompleted() {
		playPosition = 0;
		seekBar.setProgress(0);
		seekBar.setEnabled(false);
		playPauseButton.setImageResource(R.drawable.video_view_pause);
		playPauseButton.setEnabled(true);
		currentTimeView.setText("00:00");
		setLoadingVisible(false);
		controlsHandler.sendEmptyMessage(2);
	}

	private void setLoadingVisible(boolean visible) {
		if (visible) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call starts a new thread that reads the player position every 500 ms until
	 * progressUpdating is false. If the player has been released and set to null the read throws,
	 * the exception is printed and the thread ends.
	 */
	public void startProgressUpdates() {
		Thread backgroundThread = new Thread() {
			public void run() {
				try {
					progressUpdating = true;
					while (progressUpdating) {
						// A positive position means playback has advanced, so the cover is hidden
						// through the handler on the main thread.
						final int position = (int) mediaPlayer.getCurrentPosition();
						if (position > 0) {
							controlsHandler.post(new Runnable() {
								@Override
								public void run() {
									coverImage.setVisibility(View.GONE);
								}
							});
						}
						// Changing the progress calls onProgressChanged, which refreshes both time
						// labels.
						seekBar.setProgress(position);
						// Sleep for 500ms and then update again.
						sleep(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		backgroundThread.start();
	}

	/**
	 * Clamps the bar to the duration. Example: duration 60000 ms and progress 60500 become 60000,
	 * and setProgress re-enters this method with the clamped value. Runs for drags and for the
	 * polling thread's updates alike.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mediaPlayer != null) {
			if (progress > mediaPlayer.getDuration()) {
				progress = (int) mediaPlayer.getDuration();
				this.seekBar.setProgress(progress);
			}
			updateProgress(progress);
		}
	}

	/**
	 * Milliseconds to mm:ss with minutes not wrapped at an hour. Example: 125000 gives 2 min 5 s,
	 * "02:05"; 3725000 gives "62:05".
	 */
	private String formatTime(int miniSecond) {
		int minute = miniSecond / 1000 / 60;
		int second = miniSecond / 1000 % 60;
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * Sets the bar's maximum to the duration and enables the controls. The current-time label uses
	 * the player's position rather than the progress argument, which only places the bar.
	 */
	protected void updateProgress(int progress) {
		seekBar.setMax((int) mediaPlayer.getDuration());
		playPauseButton.setEnabled(true);
		seekBar.setEnabled(true);
		// Both labels read 0 while no player exists.
		int current = mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
		int totalTime = mediaPlayer == null ? 0 : (int) mediaPlayer.getDuration();
		updateTimeDisplay(progress, formatTime(current), formatTime(totalTime));
	}

	protected void updateTimeDisplay(int progress, String currentTime, String totalTime) {
		currentTimeView.setText(currentTime);
		totalTimeView.setText(totalTime);
		seekBar.setEnabled(true);
		seekBar.setProgress(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Seeks only when the drag ends, not during it; a position at or past the end seeks to the
	 * duration.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seekBar.getId();
		int progress = seekBar.getProgress();
		if (mediaPlayer != null) {
			if (progress < mediaPlayer.getDuration()) {
				mediaPlayer.seekTo(progress);
			} else {
				mediaPlayer.seekTo(mediaPlayer.getDuration());
			}
		}
	}

	/**
	 * Stops and releases only a player that is playing; a paused or prepared player is left as it
	 * is.
	 */
	protected void stopPlayback() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				progressUpdating = false;
			}
		}
	}

	/**
	 * Builds a new player for videoPath on the current surface and prepares it asynchronously.
	 * Needs both a path and renderSurface; onSurfaceCreated calls it when no player exists yet.
	 */
	public void startPlayback() {
		if (TextUtils.isEmpty(videoPath)|| renderSurface == null) {
			return;
		}

		// Passing false keeps targetState, so a PLAYING request survives rebuilding the player.
		releasePlayer(false);

		// Focus is requested without a listener; releasePlayer abandons it again.
		AudioManager am = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		try {
			mediaPlayer = new IjkMediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

			bufferPercent = 0;
			// These headers are sent with requests for the data source.
			Map<String, String> headers = new HashMap<>();
			headers.put("User-Agent", Http.USER_AGENT);
			headers.put("Accept-Language", LanguageHeaders.getAcceptLanguage());
			mediaPlayer.setDataSource(videoPath, headers);

			// The surface is bound before prepareAsync so decoded frames have somewhere to go.
			bindDisplay(mediaPlayer, renderSurface);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			prepareStartTime = System.currentTimeMillis();
			// Returns at once; preparedListener later moves playState to PREPARED. The state is
			// set to PREPARING only after the call returns.
			mediaPlayer.prepareAsync();
			playState = STATE_PREPARING;

		} catch (IOException ex) {
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			// Setup failures go through the same listener as player errors, which hides the
			// spinner and shows the failure toast.
			errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * A null surface clears the player's display; otherwise the surface attaches itself to the
	 * player.
	 */
	private void bindDisplay(IMediaPlayer player, VideoSurface surface) {
		if (player == null) {
			return;
		}
		if (surface == null) {
			player.setDisplay(null);
		} else {
			surface.bindToMediaPlayer(player);
		}
	}

	/*
     * release the media player in any state
     */
    public void releasePlayer(boolean clearTargetState) {
        // Resets, releases and drops the player, returns to IDLE and abandons audio focus. With no
        // player the whole body is skipped, so targetState is then left as it was even when
        // clearing is asked for.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
            AudioManager am = (AudioManager) getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

	/**
	 * Only player type 1 takes a branch here; any other type goes straight to setupRenderView.
	 */
	protected void resolvePlayUrl() {
		ClassTaskDispatcher dispatcher = ClassTaskDispatcher.getInstance();
		if (dispatcher.getPlayerType() == 1) {
			// Any path beginning with http counts as remote. A local path with an attachment that
			// has objectId2 looks up a play URL in the background.
			if (!videoPath.startsWith("http") && !videoPath.startsWith("https")) {// 本地路径
				if (attachment != null && attachment.getAtt_video() != null) {
					AttVideo attVideo = attachment.getAtt_video();
					if (!TextUtils.isEmpty(attVideo.getObjectId2())) {
						loadPlayUrl(attVideo);
					}
				}
			} else {
				// A remote path is handed to the dispatcher to play, and this activity finishes.
				dispatcher.openVideo(this, videoPath, "");
				finish();
			}
		}
		// Runs in every branch; the surface callback registered there is where playback begins.
		setupRenderView();
	}

	/**
	 * Looks up a play URL through a DataLoader whose args carry the video-info API URL.
	 */
	private void loadPlayUrl(AttVideo attVideo) {
		// initLoader reuses an existing loader with the same id and ignores new args, so the old
		// one is destroyed first.
		getLoaderManager().destroyLoader(LOADER_ID_PLAY_URL);
		Bundle args = new Bundle();
		args.putString("apiUrl", ApiUrls.getVideoInfoUrl(attVideo.getObjectId2()));
		getLoaderManager().initLoader(LOADER_ID_PLAY_URL, args, new AttVideoLoaderCallbacks(attVideo));
	}

    /**
     * Prepares renderView for playback: fit aspect, any known size, sample ratio and rotation,
     * centered wrap_content layout, and surfaceCallback.
     */
    public void setupRenderView() {
        if (renderView != null) {
            // With a player present, its display, the callback and the view are detached before
            // the view is set up again.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
                renderView.removeRenderCallback(surfaceCallback);
                videoContainer.removeView(renderView);
            }
        }

        TextureRenderView renderView = this.renderView;
        if (renderView == null) {
            return;
        }
        // Video size and sample ratio are applied only when known, so the first setup before any
        // size report uses the view's defaults.
        renderView.setAspectRatio(SCALE_ASPECT_FIT);
        if (videoWidth > 0 && videoHeight > 0)
            renderView.setVideoSize(videoWidth, videoHeight);
        if (videoSarNum > 0 && videoSarDen > 0)
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderView.setLayoutParams(params);
        videoContainer.requestLayout();
        renderView.addRenderCallback(surfaceCallback);
        renderView.setVideoRotation(videoRotation);
        // A long press opens the options popup only when showBottomPanel is set; it is always
        // consumed.
        clickView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (showBottomPanel) {
                    showOptionsPopup();
                }
                return true;
            }
        });
    }

	/**
	 * Rewinds a playing video; otherwise stops polling and goes through URL resolution and view
	 * setup again.
	 */
	protected void replay() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
		} else {
			progressUpdating = false;
			resolvePlayUrl();
		}
	}

	/**
	 * The icon is set whether or not the player was playing.
	 */
	protected void pausePlayback() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		playPauseButton.setImageResource(R.drawable.video_view_pause);
	}

	/**
	 * Handles the play/pause button, back, the upload close button and taps on clickView.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.video_ib_play_pause) {
			// Pausing with the button leaves progressUpdating true, so the polling thread keeps
			// running during the pause.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				playPauseButton.setImageResource(R.drawable.video_view_pause);
				mediaPlayer.pause();
				pausedByUser = true;
			} else {
				playPauseButton.setImageResource(R.drawable.video_view_play);
				// When the first prepare does not start the player, because targetState is still
				// IDLE, this press starts it.
				if (mediaPlayer != null) {
					progressUpdating = true;
					mediaPlayer.start();
					// After a user pause the polling thread is still running, so only a fresh
					// start (first play or after completion) rewinds and starts a new thread.
					if (!pausedByUser) {
						mediaPlayer.seekTo(0);
						seekBar.setMax((int) mediaPlayer.getDuration());
						seekBar.setEnabled(true);
						startProgressUpdates();
					}
				}
				pausedByUser = false;
				scheduleControlsHide();
			}
		} else if (id == R.id.ivBack) {
			// Stops, releases and clears targetState before finishing so no callback restarts
			// playback.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				releasePlayer(true);
				progressUpdating = false;
			}
			// Cancels by tag, so any running download under DOWNLOAD_TAG is cancelled.
			if (downloader != null && FileDownloader.isDownloading(DOWNLOAD_TAG)) {
				FileDownloader.cancel(DOWNLOAD_TAG);
			}
			finish();
		} else if (id == R.id.btn_close) {
			// Cancels the running upload, if any, and hides the panel.
			if (uploadTask != null) {
				uploadTask.onCancelled();
			}
			uploadView.setVisibility(View.GONE);
		} else if (id == R.id.clickView) {
			toggleControls();
		}
	}

	/**
	 * Each call posts its own 3000 ms timer without cancelling earlier ones, so the earliest
	 * pending timer hides the controls; toggleControls clears them all.
	 */
	private void scheduleControlsHide() {
		controlsHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				controlsHandler.sendEmptyMessage(1);
			}
		}, 3000);
	}

	/**
	 * Current surface from surfaceCallback: null before creation and after destruction, and
	 * startPlayback needs it.
	 */
	private VideoSurface renderSurface;
	/**
	 * Reads size and ratio back from the player instead of the callback arguments, and passes them
	 * to the view only when both dimensions are nonzero.
	 */
	IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			videoSarNum = mp.getVideoSarNum();
			videoSarDen = mp.getVideoSarDen();
			if (videoWidth != 0 && videoHeight != 0) {
				if (renderView != null) {
					renderView.setVideoSize(videoWidth, videoHeight);
					renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
				}
				renderView.requestLayout();
			}
		}
	};
	/**
	 * Marks the player PREPARED, fills the UI, starts polling and schedules the controls to hide.
	 * The player starts here only if targetState is already PLAYING; on first open it is IDLE, so
	 * the play/pause button starts playback.
	 */
	IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {

			preparedTime = System.currentTimeMillis();

			playState = STATE_PREPARED;

			// Enables the controls and sets the bar's maximum to the now-known duration.
			updateProgress(0);
			startProgressUpdates();
			scheduleControlsHide();
			playPauseButton.setImageResource(R.drawable.video_view_play);
			setLoadingVisible(false);

			// Get the width/height info
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();

			// pendingSeekPosition may be changed by seekTo()
			int seekToPosition = pendingSeekPosition;
			// With the player now ready, seekTo runs at once and clears the field, which is why
			// the value was copied first.
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}

			// With a known size, the player starts here only if the view needs no resize or the
			// surface already has the video's size; otherwise onSurfaceChanged starts it once the
			// size fits.
			if (videoWidth != 0 && videoHeight != 0) {
				if (renderView != null) {
					renderView.setVideoSize(videoWidth, videoHeight);
					renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
					if (!renderView.shouldWaitForResize()
							|| (surfaceWidth == videoWidth && surfaceHeight == videoHeight)) {
						// We didn't actually change the size (it was already at the size
						// we need), so we won't get a "surface changed" callback, so
						// start the video here instead of in the callback.
						if (targetState == STATE_PLAYING) {
							startPlayer();
						} else if (!isPlayerPlaying()
								&& (seekToPosition != 0 || getCurrentPosition() > 0)) {
						}
					}
				}
			} else {
				// We don't know the video size yet, but should start anyway.
				// The video size might be reported to us later.
				if (targetState == STATE_PLAYING) {
					// No size is known, so waiting for a surface change could wait forever; start
					// now if asked to.
					startPlayer();
				}
			}
		}
	};

	/**
	 * COMPLETED still counts as ready for isPlayerReady, so seeks and position reads keep working
	 * after the end.
	 */
	private IMediaPlayer.OnCompletionListener completionListener =
			new IMediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(IMediaPlayer mp) {
					playState = STATE_COMPLETED;
					targetState = STATE_COMPLETED;
					progressUpdating = false;
					onPlaybackCompleted();
				}
			};

	/**
	 * Only rotation changes are acted on; every event is reported as handled.
	 */
	private IMediaPlayer.OnInfoListener infoListener =
			new IMediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(IMediaPlayer mp, int what, int extra) {

					switch (what) {
						case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
							break;
						case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
							break;
						// extra carries the new rotation; it is stored so later render view setups
						// apply it.
						case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
							videoRotation = extra;
							if (renderView != null)
								renderView.setVideoRotation(extra);
							break;
						case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
							break;
					}
					return true;
				}
			};

	/**
	 * startPlayback also calls this directly, where mp may be null; the body never uses mp.
	 */
	private IMediaPlayer.OnErrorListener errorListener =
			new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {

					// The state is recorded, the spinner is hidden and a message is shown.
					// Returning true marks the error as handled.
					playState = STATE_ERROR;
					targetState = STATE_ERROR;
					setLoadingVisible(false);
					ToastUtil.showToast(VideoViewActivity.this, R.string.video_load_fail);

					return true;
				}
			};

	private IMediaPlayer.OnBufferingUpdateListener bufferingListener =
			new IMediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(IMediaPlayer mp, int percent) {
					bufferPercent = percent;
				}
			};

	private IMediaPlayer.OnSeekCompleteListener seekCompleteListener =
			new IMediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(IMediaPlayer mp) {
					seekCompleteTime = System.currentTimeMillis();
				}
			};

	/**
	 * Each callback ignores surfaces that belong to another render view.
	 */
	VideoSurfaceCallback surfaceCallback = new VideoSurfaceCallback() {
		@Override
		public void onSurfaceChanged(@NonNull VideoSurface surface,
								   int format,
								   int width,
								   int height) {
			if (surface.getRenderView() != renderView) {
				return;
			}
			surfaceWidth = width;
			surfaceHeight = height;
			// The player starts here only when targetState is PLAYING and the surface fits.
			boolean isValidState = (targetState == STATE_PLAYING);
			// Example: when the view waits for resize and the video is 1280x720, a 1280x720
			// surface starts playback, while 1080x608 waits for a later change.
			boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == width && videoHeight == height);
			if (mediaPlayer != null && isValidState && hasValidSize) {
				// A deferred seek is applied before starting, so playback begins at the requested
				// position.
				if (pendingSeekPosition != 0) {
					seekTo(pendingSeekPosition);
				}
				startPlayer();
			}
		}

		@Override
		public void onSurfaceCreated(@NonNull VideoSurface surface, int width, int height) {
			if (surface.getRenderView() != renderView) {
				return;
			}
			// The surface is kept so startPlayback and later binds can use it.
			renderSurface = surface;
			// An existing player is moved to the new surface; otherwise this creates the player
			// and starts preparing.
			if (mediaPlayer != null) {
				bindDisplay(mediaPlayer, renderSurface);
			} else {
				startPlayback();
			}
		}

		@Override
		public void onSurfaceDestroyed(@NonNull VideoSurface surface) {
			if (surface.getRenderView() != renderView) {
				return;
			}
			// Only the display is detached; the player itself keeps its state.
			renderSurface = null;
			detachDisplay();
		}
	};


	/**
	 * Returns 0 while the player is not ready, as well as when none exists.
	 */
	public int getCurrentPosition() {
		if (isPlayerReady()) {
			return (int) mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public boolean isPlayerPlaying() {
		return isPlayerReady() && mediaPlayer.isPlaying();
	}

	/**
	 * Starts a ready player; the request is recorded in targetState either way so prepare or
	 * surface callbacks can act on it.
	 */
	public void startPlayer() {
		if (isPlayerReady()) {
			mediaPlayer.start();
			playState = STATE_PLAYING;
		}
		targetState = STATE_PLAYING;
	}

	/**
	 * True for a non-null player in PREPARED, PLAYING, PAUSED or COMPLETED.
	 */
	private boolean isPlayerReady() {
		return mediaPlayer != null &&
				playState != STATE_ERROR &&
				playState != STATE_IDLE &&
				playState != STATE_PREPARING;
	}

	/**
	 * Seeks now when ready; otherwise stores the target. Example: seekTo(30000) during PREPARING
	 * stores 30000, and onPrepared seeks there and resets the field to 0.
	 */
	public void seekTo(int msec) {
		if (isPlayerReady()) {
			seekStartTime = System.currentTimeMillis();
			mediaPlayer.seekTo(msec);
			pendingSeekPosition = 0;
		} else {
			pendingSeekPosition = msec;
		}
	}

	public void detachDisplay() {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}

	/**
	 * Resumes only a player that onPause paused; a player paused with the button, whose playState
	 * is not PAUSED, stays paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onPause cleared progressUpdating, so polling is restarted along with the player.
		if (playState == STATE_PAUSED && mediaPlayer != null) {
			progressUpdating = true;
			startProgressUpdates();
			startPlayer();
			playPauseButton.setImageResource(R.drawable.video_view_play);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a playing player is paused and marked PAUSED, which is what onResume checks.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			if (mediaPlayer != null) {
				playState = STATE_PAUSED;
				progressUpdating = false;
				mediaPlayer.pause();
				playPauseButton.setImageResource(R.drawable.video_view_play);
			}
		}
	}

	/**
	 * Clears targetState as well, so no listener asks for playback after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			releasePlayer(true);
		}
	}

	/**
	 * Wires the play-URL loader: onCreateLoader builds a DataLoader from the args,
	 * AttVideoLoadingListener fills the Result in the loader's load step, and onLoadFinished
	 * passes the result on.
	 */
	private class AttVideoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
		private AttVideo attVideo;

		public AttVideoLoaderCallbacks(AttVideo attVideo) {
			this.attVideo = attVideo;
		}

		@Override
		public Loader<Result> onCreateLoader(int loaderId, Bundle params) {
			// The args bundle carries "apiUrl" as set in loadPlayUrl.
			DataLoader loader = new DataLoader(VideoViewActivity.this, params);
			loader.setOnLoadingListener(new AttVideoLoadingListener(attVideo));
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			deliverResult(loader, result);
		}

		public void deliverResult(Loader<Result> loader, Result data) {
			// The loader is destroyed before its result is used, so it is not delivered again.
			getLoaderManager().destroyLoader(loader.getId());
			if (loader.getId() == LOADER_ID_PLAY_URL) {
				onVideoLoaded(data);
			}
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}
	}

	/**
	 * Fills the Result for the play-URL loader through fetchPlayUrl, which makes blocking HTTP
	 * calls.
	 */
	private class AttVideoLoadingListener
			implements DataLoader.OnLoadingListener {
		private AttVideo attVideo;

		public AttVideoLoadingListener(AttVideo attVideo) {
			this.attVideo = attVideo;
		}

		@Override
		public void onLoadingInBackground(DataLoader loader, Result result) {
			if (loader.getId() == LOADER_ID_PLAY_URL) {
				fetchPlayUrl(result, attVideo);
			}
		}
	}

	/**
	 * Status 1 means the data is a URL string; it is opened through the dispatcher and this
	 * activity finishes. Any other status leaves the activity as it is.
	 */
	private void onVideoLoaded(Result result) {
		if (result.getStatus() == 1) {
			String url = (String) result.getData();
			ClassTaskDispatcher.getInstance().openVideo(this, url, "");
			finish();
		}
	}

	/**
	 * Gets the play URL in two requests: a token, then the video URL for the account's puid,
	 * resid, objectId2 and token.
	 */
	private void fetchPlayUrl(Result result, AttVideo attVideo) {
		if (attVideo == null)
			return;
		try {
			// An empty resid makes no requests and sets status 0 with a message.
			String resid = attVideo.getResid();
			if (!StringUtils3.isEmpty(resid)) {
				// If the token response lacks a true "result", the Result is left unchanged.
				String result1 = Http.get(ApiUrls.getTokenUrl());
				JSONObject object = new JSONObject(result1);
				if (object.optBoolean("result")) {
					String _token = object.optString("_token");
					String playable = Http.get(ApiUrls.getVideoUrl(AccountManager.getInstance().getAccount().getPuid(),
							resid, attVideo.getObjectId2(), _token));
					parsePlayUrls(result, playable);
				}
			} else {
				result.setStatus(0);
				result.setMessage("暂时无法播放，请稍后再试….");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the hd URL and falls back to sd; status 0 when both are empty. Example: data with hd
	 * "" and sd "u" gives status 1 and data "u". A response without a true "result" only copies
	 * its "msg".
	 */
	private void parsePlayUrls(Result result, String playable) throws JSONException {
		JSONObject object = new JSONObject(playable);
		if (object.optBoolean("result")) {
			JSONObject data = object.optJSONObject("data");
			String hd = data.optString("hd");
			if (StringUtils3.isEmpty(hd)) {
				String sd = data.optString("sd");
				if (StringUtils3.isEmpty(sd)) {
					result.setStatus(0);
				} else {
					result.setStatus(1);
					result.setData(sd);
				}
			} else {
				result.setStatus(1);
				result.setData(hd);
			}
		} else {
			result.setMessage(object.optString("msg"));
		}
	}

	/**
	 * Both branches cancel every pending hide timer before acting.
	 */
	private void toggleControls() {
		if (controlsView.getVisibility() == View.VISIBLE) {
			controlsHandler.removeCallbacksAndMessages(null);
			controlsHandler.sendEmptyMessage(1);
		} else {
			// This clears every pending hide timer, so an old timer cannot hide controls that were
			// just shown. A reload scheduled by onVideoPending is posted on the view, not here.
			controlsHandler.removeCallbacksAndMessages(null);
			controlsHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Built on first use by showOptionsPopup and reused afterwards.
	 */
	private PopupWindow optionsPopup;

	/**
	 * Set only by uploadToResource; the close button cancels it.
	 */
	private UploadTask2 uploadTask;

	/**
	 * Drives the upload panel: start resets it, progress fills the bar, and completion shows
	 * success or failure before hiding the panel after 1 s.
	 */
	private UploadTask2.UploadTaskListener uploadListener = new UploadTask2.UploadTaskListener() {
		@Override
		public void onUploadStart() {
			uploadView.setVisibility(View.VISIBLE);
			uploadingLayout.setVisibility(View.VISIBLE);
			uploadFailLayout.setVisibility(View.GONE);
			uploadSuccessLayout.setVisibility(View.GONE);
			uploadProgressBar.setProgress(0);
			uploadPercentText.setText("");
		}

		@Override
		public void onUploadComplete(Result result) {
			// A finishing activity, a null result or an empty raw body leave the panel as it is.
			if (isFinishing())
				return;
			if (result == null)
				return;
			String resultData = result.getRawData();
			if (StringUtils3.isEmpty(resultData))
				return;
			try {
				JSONObject object = new JSONObject(resultData);
				// Success depends on a true "result" in the raw JSON.
				if (object.optBoolean("result")) {// 上传成功
					uploadingLayout.setVisibility(View.GONE);
					uploadFailLayout.setVisibility(View.GONE);
					uploadSuccessLayout.setVisibility(View.VISIBLE);

					uploadView.postDelayed(new Runnable() {
						@Override
						public void run() {
							uploadView.setVisibility(View.GONE);
						}
					}, 1000);
				} else {
					// Failure shows the fail layout and hides the whole panel after the same 1 s
					// delay.
					uploadView.postDelayed(new Runnable() {
						@Override
						public void run() {
							uploadView.setVisibility(View.GONE);
						}
					}, 1000);
					uploadSuccessLayout.setVisibility(View.GONE);
					uploadFailLayout.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The percent is computed in floating point and then truncated. Example: 37 of 80 gives
		// 46.25, shown as "46%".
		@Override
		public void onUploadProgress(int current, int max) {
			uploadProgressBar.setMax(max);
			uploadProgressBar.setProgress(current);
			uploadPercentText.setText(((int) (1.0 * current / max * 100)) + "%");
		}
	};

	/**
	 * Builds the full-screen focusable popup with forward, save-to-cloud, save-to-gallery and
	 * cancel entries; every entry dismisses the popup before acting.
	 */
	private void createOptionsPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pw_play_video_options, null);

		// Focusable, so it takes touches and key events while shown.
		optionsPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		optionsPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		optionsPopup.setOutsideTouchable(false);
		optionsPopup.setAnimationStyle(R.style.popup_window);
		// Registered with PopupTracker, whose handling of it is not shown here.
		PopupTracker.getInstance().addPopup(optionsPopup);

		// Tapping the popup's background dismisses it.
		View parent = contentView.findViewById(R.id.parent);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissOptionsPopup();
			}
		});

		TextView tvForward = (TextView) contentView.findViewById(R.id.tv_video_forward);
		// Only the visibility depends on allowForward; the click listener is set either way.
		if (allowForward) {
			tvForward.setVisibility(View.VISIBLE);
		} else {
			tvForward.setVisibility(View.GONE);
		}
		tvForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissOptionsPopup();
				forwardVideo();
			}
		});

		TextView tvSaveCloud = (TextView) contentView.findViewById(R.id.tv_video_save_cloud);
		tvSaveCloud.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissOptionsPopup();
				saveToCloudDisk();
			}
		});

		TextView tvSaveToGallery = (TextView) contentView.findViewById(R.id.tv_video_savetogallery);
		tvSaveToGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissOptionsPopup();
				// Writing to external storage needs the permission, so saveToGallery runs only
				// once it is granted.
				new RxPermissions(VideoViewActivity.this)
						.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.subscribe(permission -> {
							handlePermission(permission);
						});
			}

			// Both denial cases show the same message.
			private void handlePermission(Permission permission) throws Exception {
				if (permission.granted) {
					saveToGallery();
				} else if (permission.shouldShowRequestPermissionRationale) {
					MessageBox.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
				} else {
					MessageBox.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
				}
			}
		});

		TextView tvCancel = (TextView) contentView.findViewById(R.id.tvViewCancel);
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissOptionsPopup();
			}
		});
	}

	/**
	 * Builds the popup on first use; renderView is only the anchor whose window the popup appears
	 * over.
	 */
	protected void showOptionsPopup() {
		if (optionsPopup == null)
			createOptionsPopup();
		optionsPopup.showAtLocation(renderView, Gravity.CENTER, 0, 0);
	}

	protected void dismissOptionsPopup() {
		if (optionsPopup != null && optionsPopup.isShowing())
			optionsPopup.dismiss();
	}

	/**
	 * Forwards the current path as a single video entry, with the attachment added when present;
	 * the path fills both the local path and image URL fields.
	 */
	private void forwardVideo() {
		if (TextUtils.isEmpty(videoPath)) {
			ToastUtil.showToast(this, "视频不存在!");
		} else {
			ArrayList<Attachment> attachments = new ArrayList<>();
			if (attachment != null) {
				attachments.add(attachment);
			}
			List<ForwardVideoInfo> forwardVideoInfos = new ArrayList<>();
			ForwardVideoInfo info = new ForwardVideoInfo();
			info.setLocalPath(videoPath);
			info.setImgUrl(videoPath);
			info.setThumbnailUrl("");
			forwardVideoInfos.add(info);
			SourceData sourceData = new SourceData();
			sourceData.setVideoInfoList(forwardVideoInfos);
			ForwardHelper.forward(this, 3, sourceData,
					attachments, 0);
		}
	}

	/**
	 * Lets the user pick a cloud disk folder, then asks for the storage permission before
	 * uploading.
	 */
	private void saveToCloudDisk() {
		CloudDiskPicker.pick(this, new CloudDiskPicker.CloudDiskPickListener() {
			@Override
			public void onPicked(CloudDiskFile1 cloudDirectory, CloudDiskFile1 cloudDiskFile) {
				// The path is checked after the pick, so an empty path ends silently.
				if (TextUtils.isEmpty(videoPath))
					return;
				new RxPermissions(VideoViewActivity.this)
						.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.subscribe(permission -> {
							handlePermission(cloudDirectory, cloudDiskFile, permission);
						});
			}

			private void handlePermission(CloudDiskFile1 cloudDirectory, CloudDiskFile1 cloudDiskFile, Permission permission) throws Exception {
				if (permission.granted) {
					uploadToCloudDisk(cloudDirectory, cloudDiskFile);
				} else if (permission.shouldShowRequestPermissionRationale) {
					MessageBox.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
				} else {
					MessageBox.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
				}
			}
		});
	}

    /**
     * Only an existing local file is uploaded; a remote URL path does nothing here.
     * CloudDiskHelper2 does the upload and its messages are shown as toasts.
     */
    private void uploadToCloudDisk(final CloudDiskFile1 directory, final CloudDiskFile1 cloudFile) {
        // 上传文件到当前选择的目录下
        File file = new File(videoPath);
        if (file.exists()) {
            CloudDiskHelper2.getInstance(this).saveFile(this, file, directory, cloudFile, new CloudDiskHelper2.ResultCallback() {
                @Override
                public void showMessage(String message) {
                    ToastUtil.showToast(VideoViewActivity.this, message);
                }
            });
		}
	}

	/**
	 * Copies the local file into the image directory and uploads the copy with the cloud file's
	 * resid, reporting to uploadListener.
	 */
	private void uploadToResource(CloudDiskFile1 cloudDiskFile) {
		if (TextUtils.isEmpty(videoPath))
			return;
		File file = new File(videoPath);
		if (file.exists()) {
			File uploadFile = copyToCacheDirectory(file);
			if (uploadFile != null) {
				uploadTask = new UploadTask2(uploadFile, cloudDiskFile.getResid(), this);
				uploadTask.setListener(uploadListener);
				uploadTask.execute();
			}
		}
	}

    /**
     * Returns the copy, or null when nothing was copied.
     */
    private File copyToCacheDirectory(File file) {
        File imgDir = StorageManager.getInstance().getDirectory("chaoxingmobile_images");
        File uploadFile = null;
        // A missing directory is created but nothing is copied on that call, so null is returned
        // and uploadToResource skips the upload.
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            // The name carries the current time to the second in yyyyMMddHHmmss form with an .mp4
            // extension.
            uploadFile = new File(imgDir, "视频" + sdf.format(date) + ".mp4");
            ActivityUtils.copyFile(file, uploadFile);
        }

        return uploadFile;
    }

    private void saveToGallery() {
        // The target name is the current time in milliseconds plus .mp4, so repeated saves make
        // separate files.
        File imgDir = StorageManager.getInstance().getDirectory("chaoxingmobile_images");
        File saveFile = new File(imgDir, System.currentTimeMillis() + ".mp4");
		// A local file is copied and scanned into the media store so the gallery lists it. Otherwise
		// playback pauses and the video is downloaded, and the download's completion calls back
		// here with the local copy.
		if (new File(videoPath).exists()) {
			ActivityUtils.copyFile(new File(videoPath), saveFile);

			// The media store takes no file path from an app; the scanner adds the copy.
			MediaScannerConnection.scanFile(this, new String[]{saveFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
			ToastUtil.showToast(this, "视频已保存到相册");
		} else {
			pausePlayback();
			downloadVideo();
		}
	}

    /**
     * Cancels a running download before the activity closes, as the back button does.
     */
    @Override
    public void onBackPressed() {
        if (downloader != null && FileDownloader.isDownloading(DOWNLOAD_TAG)) {
            FileDownloader.cancel(DOWNLOAD_TAG);
        }
        super.onBackPressed();
    }

    /**
     * Downloads the remote video to a cache path derived from its URL; a new downloader is created
     * on each call.
     */
    private void downloadVideo() {
        if (TextUtils.isEmpty(videoPath))
            return;
        // The listener gets the destination file so it can delete partial files and hand the
        // finished copy back.
        String dest = CachePathUtil.getDownloadPath(videoPath);
        File destFile = new File(dest);
        downloader = new FileDownloader(getApplicationContext());
        downloader.download(DOWNLOAD_TAG, videoPath, dest, new DownloadProgressListener(destFile));
    }

    /**
     * Tracks the gallery download: the play and seek controls are locked while it runs and
     * unlocked when it ends either way.
     */
    class DownloadProgressListener implements DownloadListener2 {
        File downloadFile;
        public DownloadProgressListener(File file) {
            downloadFile = file;
        }

        @Override
        public void onRelease() {

        }

        /**
         * Only the DOWNLOAD_TAG download locks the controls and shows the progress ring.
         */
        @Override
        public void onStart(String tag) {
            if (tag.equals(DOWNLOAD_TAG)) {
                downloadView.setVisibility(View.VISIBLE);
                downloadProgressView.setVisibility(View.VISIBLE);
                playPauseButton.setEnabled(false);
                playPauseButton.setClickable(false);
                playPauseButton.setActivated(false);

                seekBar.setActivated(false);
                seekBar.setEnabled(false);
                seekBar.setClickable(false);
            }
        }

        /**
         * A cancelled download leaves no partial file behind.
         */
        @Override
        public void onCancel(String tag) {
            if (tag.equals(DOWNLOAD_TAG)) {
                if (downloadFile.exists())
                    downloadFile.delete();
            }
        }

        /**
         * Updates the ring with bytes done out of total, without checking the tag.
         */
        @Override
        public void onProgress(String tag, long complete, long total, long speed) {
            downloadView.setVisibility(View.VISIBLE);
            downloadProgressView.setVisibility(View.VISIBLE);
            downloadProgressView.setProgress(complete, total);
        }

        /**
         * Does nothing once the activity is finishing; otherwise unlocks the controls.
         */
        @Override
        public void onComplete(String tag) {
            if (isFinishing())
                return;
            downloadView.setVisibility(View.GONE);
            downloadProgressView.setVisibility(View.GONE);
            playPauseButton.setEnabled(true);
            playPauseButton.setClickable(true);
            playPauseButton.setActivated(true);

            seekBar.setActivated(true);
            seekBar.setEnabled(true);
            seekBar.setClickable(true);
            // videoPath now names the local copy, so saveToGallery takes its copy branch instead
            // of downloading again, and later forward or upload actions use the local file too.
            if (tag.equals(DOWNLOAD_TAG)) {
                videoPath = downloadFile.getPath();
                saveToGallery();
            }
        }

        /**
         * Unlocks the controls; for this download it also deletes the partial file and shows a
         * failure toast.
         */
        @Override
        public void onError(String tag, Throwable error) {
            downloadView.setVisibility(View.GONE);
            downloadProgressView.setVisibility(View.GONE);
            playPauseButton.setEnabled(true);
            playPauseButton.setActivated(true);
            playPauseButton.setClickable(true);

            seekBar.setActivated(true);
            seekBar.setEnabled(true);
            seekBar.setClickable(true);
            if (tag.equals(DOWNLOAD_TAG)) {
                if (downloadFile.exists())
                    downloadFile.delete();
                ToastUtil.showToast(VideoViewActivity.this, "下载视频失败");
            }
        }

        @Override
        public boolean onConfirm(String tag, Context context, long currentLength, long contentLength) {
            return false;
        }

        @Override
        public void onPrepare(String tag) {
        }
    }

}
