/*
 * Previews a local video handed in by the caller and, when the user confirms, transcodes it to an
 * MP4 and returns a path in the result. onCreate copies the "video_path" extra into sourcePath and
 * loads a thumbnail off the main thread. startPlayer needs a surface: when none exists yet, the
 * render callback registered by attachRenderView calls it again once one is created. playerState
 * records where the IjkMediaPlayer is and targetState where it should end up, so the prepared and
 * surface-changed callbacks both check targetState before calling startPlayback. The confirm
 * button runs the transcoder, and finishWithResult returns sourcePath: the new file on success,
 * the original path on failure or below API 18.
 */
package com.elnoren.mobile.note.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.media.transcoder.VideoTranscoder;
import com.elnoren.media.transcoder.format.VideoFormatStrategy;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.util.NoteImageUtils;
import com.elnoren.mobile.util.VideoLauncher;
import com.elnoren.mobile.widget.media.TextureRenderView;
import com.elnoren.mobile.widget.media.render.VideoSurface;
import com.elnoren.mobile.widget.media.render.VideoSurfaceCallback;
import com.elnoren.video.config.VideoConfig;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CompressActivity extends BaseActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * State codes for playerState and targetState; isInPlaybackState compares against the raw
     * values -1, 0 and 1, so ERROR, IDLE and PREPARING must keep these numbers.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * Static, so every instance of the screen runs its thumbnail tasks on the same executor from
     * ExecutorProvider.
     */
    private static Executor threadPool = ExecutorProvider.getExecutor();

    private TextView sureButton;
    private TextView cancelButton;
    private ImageView coverImage; // 封面
    private ImageButton playPauseButton;
    private TextureRenderView renderView;
    private String videoPath; // 本地视频路径

    /**
     * Set by pausePlayback and cleared when the play button resumes; it lets onClick tell a resume
     * from a fresh start, so a resume neither rewinds to 0 nor starts a second polling thread.
     */
    private boolean wasPaused = false;
    /**
     * Written on the main thread and read by the polling thread's loop condition, hence volatile;
     * setting it false ends the loop within one 500 ms sleep.
     */
    private volatile boolean progressRunning; // 标记是否在进度条中
    private FrameLayout videoContainer;
    private IjkMediaPlayer mediaPlayer;
    /**
     * Empty by default, so startPlayer returns early and the confirm button only shows a toast
     * when no path was passed; a finished transcode replaces it with the output path before the
     * result is sent.
     */
    private String sourcePath = "";
    protected int currentPosition = 0;
    private VideoSurface surfaceHolder;
    // The position to seek to the next time the video is played.
    private int pendingSeekPosition;
    /**
     * Wall-clock milliseconds taken at prepare start, prepare end, seek start and seek completion.
     */
    private long prepareStartTime = 0;
    private long preparedTime = 0;
    private long seekStartTime = 0;
    private long seekCompleteTime = 0;

    // The state the player currently is in.
    private int playerState = STATE_IDLE;
    // The state the player will be in the future.
    private int targetState = STATE_IDLE;
    private SeekBar seekBar;
    private RelativeLayout loadingLayout; // 加载视图
    private CircleProgressBar loadingProgress;
    /**
     * Future from the transcoder, cancelled with interruption in onDestroy and in the cancel
     * callback.
     */
    private Future<Void> transcodeTask; // 转码
    /**
     * Built during field initialisation on the UI thread, so the polling thread posts view changes
     * through it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Makes the UI lock-down in onProgress run once per transcode; it is set back to true just
     * before each transcode call.
     */
    boolean firstProgressPending = true;

    /**
     * Reset to 0 for each new player and then set by the buffering listener.
     */
    private int bufferPercent;

    /**
     * Video size comes from player callbacks and surface size from onSurfaceChanged; the two are
     * compared when the render view asks to wait for a resize before playback starts.
     */
    private int videoWidth, videoHeight, surfaceWidth, surfaceHeight, videoRotation;
    private int videoSarNum;
    private int videoSarDen;

    /**
     * Only the thumbnail is loaded here. Playback begins when the play button calls resetAndPlay,
     * which registers the surface callback that leads to startPlayer.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress);

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("video_path");

        if (videoPath != null && !TextUtils.isEmpty(videoPath)) {
            this.sourcePath = videoPath;
        }

        initViews();
        loadThumbnail();
    }

    private void initViews() {
        renderView = findViewById(R.id.trv_compress);
        coverImage = findViewById(R.id.iv_compress_cover);
        videoContainer = findViewById(R.id.video_compress_container);
        loadingLayout = findViewById(R.id.rl_loading);
        loadingProgress = findViewById(R.id.pb_compress_loading);
        seekBar = findViewById(R.id.video_sb_process_play);
        seekBar.setOnSeekBarChangeListener(this);

        cancelButton = findViewById(R.id.tv_compress_cancel);
        cancelButton.setOnClickListener(this);
        sureButton = findViewById(R.id.tv_compress_sure);
        sureButton.setOnClickListener(this);
        playPauseButton = findViewById(R.id.video_ib_play_pause);
        playPauseButton.setOnClickListener(this);
    }

    /**
     * Runs on the shared executor rather than AsyncTask's default serial one.
     */
    private void loadThumbnail() {
        ThumbnailTask task = new ThumbnailTask();
        task.executeOnExecutor(CompressActivity.threadPool);
    }

    /**
     * Inner, non-static class so it can read sourcePath and update coverImage; the lint warning
     * about holding the activity is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap videoThumbnail = VideoLauncher.getVideoThumbnail(sourcePath);
            if (videoThumbnail != null) {
                // The thumbnail is scaled with a size of 80 dp converted to pixels for this
                // display.
                videoThumbnail = NoteImageUtils.scaleBitmapToSize(videoThumbnail, DisplayUtils.dp2px(CompressActivity.this, 80.0F), 0);
            }
            return videoThumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                coverImage.setVisibility(View.VISIBLE);
                coverImage.setImageBitmap(bitmap);
            }
        }
    }

    private void setLoadingState(boolean b) {

    }

    /**
     * Detaches any existing player from the view, unregisters the callback and takes the view out
     * of the container. It then reapplies the size, sample aspect ratio and rotation already
     * known, so values reported before a re-attach are not lost. Size and ratio are applied only
     * when positive, so on a first call the view keeps its defaults. Registering
     * renderViewCallback is what routes surface events to startPlayer and bindSurface.
     */
    public void attachRenderView() {
        if (renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
                renderView.removeRenderCallback(renderViewCallback);
                videoContainer.removeView(renderView);
            }
        }

        if (renderView == null) return;
        renderView.setAspectRatio(0);
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderView.setLayoutParams(lp);
        videoContainer.requestLayout();

        renderView.addRenderCallback(renderViewCallback);
        renderView.setVideoRotation(videoRotation);
        // Long clicks are consumed so they do nothing on this view.
        renderView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Acts only while the player is playing; a prepared or paused player is left as it is.
     */
    protected void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            progressRunning = false;
        }
    }

    /**
     * targetState is set first so that whichever of onPrepared or onSurfaceChanged finds the
     * player ready will start playback.
     */
    protected void resetAndPlay() {
        this.targetState = STATE_PLAYING;
        attachRenderView();
        startPlayer();
    }

    /**
     * Releases any previous player but keeps targetState, takes audio focus on the music stream,
     * wires every listener before setDataSource, binds the current surface and prepares
     * asynchronously. Any exception marks both states ERROR and calls errorListener directly with
     * MEDIA_ERROR_UNKNOWN.
     */
    public void startPlayer() {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }

        // No surface to render to yet.
        if (surfaceHolder == null) {
            return;
        }

        releasePlayer(false);
        ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnSeekCompleteListener(this.seekCompleteListener);
            this.bufferPercent = 0;
            mediaPlayer.setDataSource(sourcePath);
            bindSurface(this.mediaPlayer, surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Prepare asynchronously so the UI thread is not blocked.
            this.prepareStartTime = System.currentTimeMillis();
            mediaPlayer.prepareAsync();
            this.playerState = STATE_PAUSED;
        } catch (Exception e) {
            this.playerState = STATE_ERROR;
            this.targetState = STATE_ERROR;
            this.errorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Null player: nothing happens. Null surface: the display is cleared. Otherwise the surface
     * binds itself to the player.
     */
    private void bindSurface(IMediaPlayer mp, VideoSurface surfaceHolder) {
        if (mp == null) {
            return;
        } else if (surfaceHolder == null) {
            mp.setDisplay(null);
        } else {
            surfaceHolder.bindToMediaPlayer(mp);
        }
    }

    /**
     * Passing false keeps a pending play request across player re-creation, which is what
     * startPlayer relies on; onDestroy passes true. Audio focus is given up only when a player
     * existed.
     */
    public void releasePlayer(boolean cleartargetstate) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.playerState = STATE_IDLE;
            if (cleartargetstate) {
                this.targetState = STATE_IDLE;
            }
            ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }


    /**
     * Reads size and sample ratio from the player getters rather than the callback arguments; a
     * zero width or height leaves the render view untouched.
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            CompressActivity.this.videoWidth = mp.getVideoWidth();
            CompressActivity.this.videoHeight = mp.getVideoHeight();
            CompressActivity.this.videoSarNum = mp.getVideoSarNum();
            CompressActivity.this.videoSarDen = mp.getVideoSarDen();
            if (CompressActivity.this.videoWidth != 0 && CompressActivity.this.videoHeight != 0) {
                if (CompressActivity.this.renderView != null) {
                    CompressActivity.this.renderView.setVideoSize(CompressActivity.this.videoWidth, CompressActivity.this.videoHeight);
                    CompressActivity.this.renderView.setVideoSampleAspectRatio(CompressActivity.this.videoSarNum, CompressActivity.this.videoSarDen);
                }

                CompressActivity.this.renderView.requestLayout();
            }

        }
    };

    /**
     * Marks the player PREPARED, fills the seek bar via updateProgress, starts the polling thread
     * and applies any pending seek. Playback starts now only if the target is PLAYING and either
     * the view need not wait for a resize or the surface already matches the video size; otherwise
     * onSurfaceChanged starts it when the matching size arrives. A video reporting no size plays
     * at once if the target is PLAYING.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            CompressActivity.this.preparedTime = System.currentTimeMillis();
            CompressActivity.this.playerState = STATE_PREPARED;

            updateProgress(0);

            startProgressUpdates();
            playPauseButton.setImageResource(R.drawable.video_view_play);

            setLoadingState(false);

            CompressActivity.this.videoWidth = mp.getVideoWidth();
            CompressActivity.this.videoHeight = mp.getVideoHeight();
            // A seek requested before prepare finished is applied here, now that isInPlaybackState
            // is true.
            int seekToPosition = CompressActivity.this.pendingSeekPosition;
            if (seekToPosition != 0) {
                CompressActivity.this.seekToPosition(seekToPosition);
            }

            if (CompressActivity.this.videoWidth != 0 && CompressActivity.this.videoHeight != 0) {
                if (CompressActivity.this.renderView != null) {
                    CompressActivity.this.renderView.setVideoSize(CompressActivity.this.videoWidth, CompressActivity.this.videoHeight);
                    CompressActivity.this.renderView.setVideoSampleAspectRatio(CompressActivity.this.videoSarNum, CompressActivity.this.videoSarDen);
                    if (!CompressActivity.this.renderView.shouldWaitForResize() || CompressActivity.this.surfaceWidth == videoWidth && CompressActivity.this.surfaceHeight == videoHeight) {
                        if (CompressActivity.this.targetState == STATE_PLAYING) {
                            CompressActivity.this.startPlayback();
                        } else if (!CompressActivity.this.isMediaPlaying() && seekToPosition == 0) {
                            CompressActivity.this.getCurrentPosition();
                        }

                    }
                }
            } else if (CompressActivity.this.targetState == STATE_PLAYING) {
                CompressActivity.this.startPlayback();
            }

        }
    };

    /**
     * COMPLETED still counts as a playback state for isInPlaybackState; clearing progressRunning
     * ends the polling thread, and onPlaybackCompleted resets the controls.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            CompressActivity.this.playerState = STATE_COMPLETED;
            CompressActivity.this.targetState = STATE_COMPLETED;

            progressRunning = false;
            onPlaybackCompleted();
        }
    };

    /**
     * Only rotation changes are acted on: the value is stored so attachRenderView can reapply it
     * after a re-attach. Every code returns true.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    CompressActivity.this.videoRotation = extra;
                    if (CompressActivity.this.renderView != null)
                        CompressActivity.this.renderView.setVideoRotation(extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    break;

                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    break;
            }

            return true;
        }
    };

    /**
     * Recording ERROR in both states makes isInPlaybackState false, so startPlayback and
     * seekToPosition stop driving the player; nothing is shown to the user.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            CompressActivity.this.playerState = STATE_ERROR;
            CompressActivity.this.targetState = STATE_ERROR;
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            CompressActivity.this.bufferPercent = percent;
        }
    };

    /**
     * Paired with seekStartTime, which seekToPosition records.
     */
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(IMediaPlayer mp) {
            CompressActivity.this.seekCompleteTime = System.currentTimeMillis();
        }
    };

    /**
     * Each callback ignores holders that belong to a different render view.
     */
    VideoSurfaceCallback renderViewCallback = new VideoSurfaceCallback() {
        @Override
        public void onSurfaceChanged(@NonNull VideoSurface holder, int format, int w, int h) {
            if (holder.getRenderView() != renderView) {
                return;
            }

            // Example: with shouldWaitForResize true and a 1280x720 video, a 1080x608 surface does
            // not start playback, while a later 1280x720 report does, after applying any pending
            // seek.
            CompressActivity.this.surfaceWidth = w;
            CompressActivity.this.surfaceHeight = h;
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == w && videoHeight == h);
            if (CompressActivity.this.mediaPlayer != null && isValidState && hasValidSize) {
                if (CompressActivity.this.pendingSeekPosition != 0) {
                    CompressActivity.this.seekToPosition(CompressActivity.this.pendingSeekPosition);
                }

                CompressActivity.this.startPlayback();
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull VideoSurface holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                return;
            }
            CompressActivity.this.surfaceHolder = holder;
            if (CompressActivity.this.mediaPlayer != null) {
                bindSurface(CompressActivity.this.mediaPlayer, holder);
            } else {
                CompressActivity.this.startPlayer();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull VideoSurface holder) {
            if (holder.getRenderView() != renderView) {
                return;
            }
            CompressActivity.this.surfaceHolder = null;
            CompressActivity.this.detachDisplay();
        }
    };

    /**
     * The seek bar stays disabled until the play button starts playback again. Across this class
     * video_view_play is shown while playing and video_view_pause while paused or stopped.
     */
    protected void onPlaybackCompleted() {
        currentPosition = 0;
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        playPauseButton.setImageResource(R.drawable.video_view_pause);
        playPauseButton.setEnabled(true);
        setLoadingState(false);
    }

    /**
     * Called from onPrepared and for every seek bar change, including each setProgress from the
     * polling thread; sets the bar's maximum to the duration, enables the controls and hands
     * formatted times to updateTimeText.
     */
    protected void updateProgress(int current) {
        seekBar.setMax((int) mediaPlayer.getDuration());
        playPauseButton.setEnabled(true);
        seekBar.setEnabled(true);

        int currentMilliseconds = mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
        int durationMilliseconds = 0;
        if (mediaPlayer != null) {
            durationMilliseconds = (int) mediaPlayer.getDuration();
        }

        String timeStr = formatTime(currentMilliseconds);
        String durationStr = formatTime(durationMilliseconds);

        updateTimeText(current, timeStr, durationStr);
    }

    // Hook for showing the playback time; this screen shows none.
    protected void updateTimeText(int current, String timeStr, String durationStr) {

    }

    /**
     * Truncates to whole seconds and does not cap minutes: 125900 ms gives "02:05" and 3725000 ms
     * gives "62:05". Formatting uses the default locale.
     */
    private String formatTime(int duration) {
        int totalSeconds = duration / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Rewinds a playing player in place; otherwise a new player is built through resetAndPlay.
     */
    protected void replay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else {
            progressRunning = false;
            resetAndPlay();
        }
    }

    /**
     * No-op unless playing. The polling thread keeps running while paused.
     */
    protected void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.video_view_pause);
            wasPaused = true;
        }
    }


    /**
     * Returns 0 when there is no player or it has not passed preparation.
     */
    public int getCurrentPosition() {
        if (this.isInPlaybackState()) {
            return (int) this.mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Each call starts a new thread that copies the player position to the seek bar every 500 ms
     * until progressRunning is false. Any exception, such as the player field becoming null after
     * release, is printed and ends the thread.
     */
    public void startProgressUpdates() {
        Thread progressThread = new Thread() {
            @Override
            public void run() {
                try {
                    int timeout = 500;
                    progressRunning = true;
                    while (progressRunning) {
                        final int progress = (int) mediaPlayer.getCurrentPosition();

                        if (progress > 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    coverImage.setVisibility(View.GONE);
                                }
                            });
                        }

                        seekBar.setProgress(progress);
                        sleep(timeout);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        progressThread.start();
    }

    public boolean isMediaPlaying() {
        return this.isInPlaybackState() && this.mediaPlayer.isPlaying();
    }

    /**
     * targetState is set even when the player is not ready, so onPrepared or onSurfaceChanged
     * honours the request later.
     */
    public void startPlayback() {
        if (isInPlaybackState()) {
            this.mediaPlayer.start();
            this.playerState = STATE_PLAYING;
        }
        this.targetState = STATE_PLAYING;
    }


    private boolean isInPlaybackState() {
        return this.mediaPlayer != null && this.playerState != -1 && this.playerState != 0 && this.playerState != 1;
    }

    /**
     * Example: seeking to 5000 before prepare stores 5000; onPrepared then seeks there and the
     * value is reset to 0.
     */
    public void seekToPosition(int msec) {
        if (isInPlaybackState()) {
            this.seekStartTime = System.currentTimeMillis();
            this.mediaPlayer.seekTo(msec);
            this.pendingSeekPosition = 0;
        } else {
            this.pendingSeekPosition = msec;
        }
    }

    public void detachDisplay() {
        if (this.mediaPlayer != null)
            this.mediaPlayer.setDisplay(null);
    }

    /**
     * Needs API 18 or above; older devices get the original path back at once. Output goes to
     * VideoConfig.VIDEO_DIR as "VIDEO_" + yyyyMMdd_HHmmss + ".mp4", with Locale.US keeping the
     * digits ASCII.
     */
    private void transcodeVideo(String videoPath) {
        String textPrefix = "VIDEO_";
        String videoFormat = ".mp4";

        File srcVideoFile = new File(videoPath);
        srcVideoFile.length();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //set the target file path
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            String timeStamp = sdf.format(new Date());
            final File outputFile = new File(VideoConfig.VIDEO_DIR, textPrefix + timeStamp + videoFormat);
            File outputDir = outputFile.getParentFile();

            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            try {
                // Reset before each transcode so the first progress callback locks the UI again.
                firstProgressPending = true;
                transcodeTask = VideoTranscoder.getInstance().transcode(videoPath, outputFile.getAbsolutePath(),
                        new VideoFormatStrategy(),
                        new VideoTranscoder.TranscodeListener() {
                            @Override
                            public void onProgress(double progress) {
                                // First progress only: pauses playback, disables the controls and
                                // shows the loading view.
                                if (firstProgressPending) {
                                    pausePlayback();
                                    playPauseButton.setEnabled(false); // 转码时禁用按钮
                                    sureButton.setEnabled(false);
                                    seekBar.setEnabled(false);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    firstProgressPending = false;
                                }
                            }

                            @Override
                            public void onCompleted() {
                                loadingLayout.setVisibility(View.GONE);
                                sourcePath = outputFile.getPath();
                                finishWithResult();
                            }

                            @Override
                            public void onCanceled() {
                                playPauseButton.setEnabled(true);
                                sureButton.setEnabled(true);
                                seekBar.setEnabled(true);
                                loadingLayout.setVisibility(View.GONE);
                                transcodeTask.cancel(true);
                            }

                            @Override
                            public void onFailed(Exception e) {
                                playPauseButton.setEnabled(true);
                                sureButton.setEnabled(true);
                                seekBar.setEnabled(true);
                                loadingLayout.setVisibility(View.GONE);
                                finishWithResult();
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
                finishWithResult();
            }
        } else {
            finishWithResult();
        }

    }

    /**
     * Always reports RESULT_OK; callers can tell a transcoded file only by the path under
     * "videoPath".
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("videoPath", sourcePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Stops the polling thread, releases the player and clears targetState, resets the controls
     * and cancels any running transcode with interruption.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressRunning || mediaPlayer != null) {
            progressRunning = false;
            if (mediaPlayer != null) {
                releasePlayer(true);
            }
        }

        playPauseButton.setEnabled(true);
        sureButton.setEnabled(true);
        seekBar.setEnabled(true);
        loadingLayout.setVisibility(View.GONE);

        if (transcodeTask != null) {
            transcodeTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        if (id == R.id.tv_compress_cancel) { // 取消
            finish();
        }
        // 确定后会将压缩后的视频路径返回
        else if (id == R.id.tv_compress_sure) {
            if (!TextUtils.isEmpty(sourcePath)) {
                transcodeVideo(sourcePath);
            } else {
                ToastUtil.showToast(this, "路径为空...");
            }

        } else if (id == R.id.video_ib_play_pause) { // 播放/暂停
            // With no player yet, resetAndPlay builds one. A playing player is paused. Otherwise
            // playback starts, and unless this is a resume after pausePlayback it rewinds to 0,
            // re-enables the seek bar disabled at completion and starts a fresh polling thread,
            // since the previous one ended.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    playPauseButton.setImageResource(R.drawable.video_view_play);
                    if (mediaPlayer != null) {
                        progressRunning = true;
                        mediaPlayer.start();
                        if (!this.wasPaused) {
                            mediaPlayer.seekTo(0);
                            seekBar.setMax((int) mediaPlayer.getDuration());
                            seekBar.setEnabled(true);
                            startProgressUpdates();
                        }
                    }

                    this.wasPaused = false;
                }
            } else { // 播放
                resetAndPlay();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null) {
            if (progress > mediaPlayer.getDuration()) {
                progress = (int) mediaPlayer.getDuration();
                seekBar.setProgress(progress);
            }
            updateProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (this.mediaPlayer != null) {
            if (progress < this.mediaPlayer.getDuration()) {
                this.mediaPlayer.seekTo(progress);
            } else {
                this.mediaPlayer.seekTo(this.mediaPlayer.getDuration());
            }
        }
    }
}
