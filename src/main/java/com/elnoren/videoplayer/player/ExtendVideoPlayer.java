/*
 * A video view that plays one URL, picked by clarity from a VideoItem, on the single MediaPlayer
 * that VideoManager hands out, with control bars, a lock button, a speed cycle, subtitles and
 * screenshots. setUp chooses the URL and title, and startPlay() then opens it. Only the current
 * player's onPrepared marks the view ready, and the flags prepared and playWhenPrepared let pause
 * and resume calls made before then take effect. Each state change refreshes the play icon and
 * restarts a 500 ms loop that moves the seek bar and the subtitle caption. Errors, preparation,
 * completion and long presses are reported to the VideoCallBack.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.listener.LockStateListener;
import com.elnoren.videoplayer.base.listener.ShotScreenListener;
import com.elnoren.videoplayer.base.listener.VideoCallBack;
import com.elnoren.videoplayer.manager.VideoManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.subtitles.SubtitleLoader;
import com.elnoren.videoplayer.subtitles.format.SubtitleFile;

import java.util.List;

/**
 * A video player view: the picture, a top bar (back, title, speed), a bottom bar (play/pause,
 * progress, fullscreen) and a lock button. It plays the URL of the chosen clarity of a VideoItem
 * through the shared player of VideoManager. The controls hide after the dismiss time and come
 * back on a touch; while locked only the lock button shows. A long press is told to the callback's
 * onGesture; a loaded subtitle shows the caption of the current time.
 */
public class ExtendVideoPlayer extends FrameLayout {

    /**
     * The speeds the speed button steps through, wrapping after the last: starting at index 0,
     * taps give 1.25, 1.5, 2.0, 0.75, then 1.0 again.
     */
    private static final float[] SPEEDS = {1.0f, 1.25f, 1.5f, 2.0f, 0.75f};

    private final SurfaceView surfaceView;
    private final View topBar;
    private final View bottomBar;
    private final ImageView backButton;
    private final TextView titleTextView;
    private final TextView speedButton;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final ImageView fullscreenButton;
    private final ImageView lockButton;
    private final ImageView shotScreenButton;
    private final TextView subtitleTextView;
    private final FrameLayout thumbLayout;
    private final GestureDetector gestureDetector;
    /**
     * Set only by the loader callback for the latest requested subtitle URL; while null, the
     * caption is empty.
     */
    private SubtitleFile subtitleFile;

    /**
     * The same object VideoManager holds while this view plays. It is set to null on release, so
     * late callbacks can tell they are stale.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared of the current player and the next release. Calls such as
     * seekTo, start and getCurrentPosition are guarded by it, since MediaPlayer throws
     * IllegalStateException before it is prepared.
     */
    private boolean prepared;
    /**
     * Whether onPrepared should start playback; pauseVideo clears it, so a pause made while
     * preparing holds.
     */
    private boolean playWhenPrepared;
    private String url;
    private String defaultClarity = "HD";
    private String subtitleUrl;
    private int speedIndex;
    private int dismissControlTime = 2500;
    private boolean seekBarEnabled = true;
    private boolean lockable = true;
    private boolean locked;
    private boolean autoRotate;
    private LockStateListener lockStateListener;
    private VideoCallBack videoAllCallBack;

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    /**
     * Reposts itself every 500 ms while prepared, moving the seek bar to the current position and
     * showing the caption for that time. It stops when prepared goes false or the player throws;
     * onStateChanged restarts it.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer != null) {
                try {
                    seekBar.setMax(mediaPlayer.getDuration());
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    subtitleTextView.setText(subtitleFile == null ? "" : subtitleFile.getText(mediaPlayer.getCurrentPosition()));
                } catch (IllegalStateException e) {
                    return;
                }
                postDelayed(this, 500);
            }
        }
    };

    public ExtendVideoPlayer(Context context) {
        this(context, null);
    }

    public ExtendVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_layout_extend, this, true);
        surfaceView = (SurfaceView) findViewById(R.id.svVideo);
        topBar = findViewById(R.id.layoutTop);
        bottomBar = findViewById(R.id.layoutBottom);
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleTextView = (TextView) findViewById(R.id.tvTitle);
        speedButton = (TextView) findViewById(R.id.tvSpeed);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        fullscreenButton = (ImageView) findViewById(R.id.ivFullscreen);
        lockButton = (ImageView) findViewById(R.id.ivLock);
        shotScreenButton = (ImageView) findViewById(R.id.ivShotScreen);
        subtitleTextView = (TextView) findViewById(R.id.tvSubtitle);
        thumbLayout = (FrameLayout) findViewById(R.id.layoutThumb);
        // Only long presses are handled here; they go through performLongClick, so the long-click
        // listener below receives them.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (videoAllCallBack != null) {
                    videoAllCallBack.onGesture(null);
                }
                return true;
            }
        });

        // The surface can be created before or after startPlay. Attaching here covers the case
        // where startPlay found no valid surface, and detaching on destroy takes the dead surface
        // away from the player.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pauseVideo();
                } else {
                    resumeVideo();
                }
            }
        });
        speedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps to 0 after the last speed; for example, index 4 (0.75) goes back to 0
                // (1.0).
                speedIndex = (speedIndex + 1) % SPEEDS.length;
                applySpeed();
            }
        });
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locked = !locked;
                // Re-shows the controls so the bars hide or return to match the new lock state,
                // and restarts the dismiss timer.
                lockButton.setImageResource(locked ? R.drawable.video_ic_lock : R.drawable.video_ic_unlock);
                setControlsVisible(true);
                if (lockStateListener != null) {
                    lockStateListener.onLockStateChanged(v, locked);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek. Progress set by the update loop has fromUser false,
                // so it does not seek the player back.
                if (fromUser && prepared && seekBarEnabled) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        speedButton.setText(speedText());
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getSpeedButton() {
        return speedButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** The clarity type ("HD", "SD", "MD") setUp picks when the video has it. */
    public void setDefaultClarity(String clarity) {
        this.defaultClarity = clarity;
    }

    /**
     * Takes the URL of the default clarity of the item, else its first clarity, and the title.
     * Playback starts with startPlay().
     */
    public void setUp(VideoItem item, boolean cache, String title) {
        // Cleared first, so an item without an address or clarities keeps no URL from the previous
        // video, and startPlay then reports an error.
        url = null;
        if (item.getAddress() != null) {
            List<ClarityItem> clarities = item.getAddress().getCarityList();
            if (clarities != null && !clarities.isEmpty()) {
                // Starts from the first clarity so a video lacking the default still plays. For
                // example, with [SD, HD] and default HD the loop replaces it with the HD URL; with
                // [SD, MD] it stays SD.
                url = clarities.get(0).getUrl();
                for (ClarityItem clarity : clarities) {
                    // The first clarity whose type equals the default wins; a null default keeps
                    // the first clarity.
                    if (defaultClarity != null && defaultClarity.equals(clarity.getType())) {
                        url = clarity.getUrl();
                        break;
                    }
                }
            }
        }
        titleTextView.setText(title);
    }

    /** The URL setUp chose. */
    public String getUrl() {
        return url;
    }

    public void setSubtitle(String subtitleUrl) {
        loadSubtitle(subtitleUrl);
    }

    /**
     * Loads the subtitle file at the path or URL; its captions show from then on.
     */
    public void loadSubtitle(final String url) {
        // Remembered before loading, so a result from an earlier request that arrives late fails
        // the check in onLoaded and is dropped.
        subtitleUrl = url;
        // Clears the old file's captions at once; nothing shows until the new file has loaded.
        subtitleFile = null;
        new SubtitleLoader().load(getContext(), url, new SubtitleLoader.LoadListener() {
            @Override
            public void onLoaded(SubtitleFile file) {
                if (url.equals(subtitleUrl)) {
                    subtitleFile = file;
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    public ImageView getShotScreenButton() {
        return shotScreenButton;
    }

    public void setShotscreenEnable(boolean enable) {
        shotScreenButton.setEnabled(enable);
    }

    /**
     * The frame at the current time, read from the video off the main thread; where it can't be
     * read, the player view as drawn. Told on the main thread.
     */
    public void takeScreenshot(final ShotScreenListener listener) {
        // Copied now, so the worker thread uses the URL of this moment even if setUp changes it
        // meanwhile.
        final String source = url;
        // MediaMetadataRetriever takes microseconds and the player gives milliseconds, so 12,345
        // ms becomes 12,345,000. When the player is not prepared, time 0 is used.
        final long micros = prepared ? mediaPlayer.getCurrentPosition() * 1000L : 0;
        new Thread() {
            @Override
            public void run() {
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (source.startsWith("http")) {
                        retriever.setDataSource(source, new java.util.HashMap<String, String>());
                    } else {
                        retriever.setDataSource(source.replaceFirst("^file://", ""));
                    }
                    frame = retriever.getFrameAtTime(micros);
                } catch (Exception e) {
                    // No frame: the view is drawn instead.
                } finally {
                    try {
                        // Released on every path, success or failure, to give back the retriever's
                        // native resources.
                        retriever.release();
                    } catch (Exception e) {
                        // nothing held
                    }
                }
                final Bitmap shot = frame;
                // Posting returns to the main thread, where the view is drawn and the listener is
                // called.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = shot;
                        if (bitmap == null) {
                            // Sized at least 1x1 because createBitmap rejects a zero width or
                            // height, which a view not yet laid out would have.
                            bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
                            draw(new Canvas(bitmap));
                        }
                        listener.onShotDone(bitmap);
                    }
                });
            }
        }.start();
    }

    /** The picture shown until playback starts. */
    public void setThumbImageView(View thumb) {
        thumbLayout.removeAllViews();
        thumbLayout.addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The thumb shows only while nothing plays; onStateChanged hides it once playback starts.
        thumbLayout.setVisibility(isPlaying() ? GONE : VISIBLE);
    }

    public void setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
    }

    public void setSeekBarEnabled(boolean enabled) {
        this.seekBarEnabled = enabled;
        seekBar.setEnabled(enabled);
    }

    public void setLockable(boolean lockable) {
        this.lockable = lockable;
        lockButton.setVisibility(lockable ? VISIBLE : GONE);
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setLockStateListener(LockStateListener lockStateListener) {
        this.lockStateListener = lockStateListener;
    }

    public void setVideoAllCallBack(VideoCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    /**
     * Stops what plays and forgets the video, the lock and the speed.
     */
    public void resetPlayer() {
        // Captured before the reset, so the listener hears of an unlock only when the view was
        // locked.
        boolean wasLocked = locked;
        releasePlayer();
        url = null;
        locked = false;
        lockButton.setImageResource(R.drawable.video_ic_unlock);
        if (wasLocked && lockStateListener != null) {
            lockStateListener.onLockStateChanged(lockButton, false);
        }
        speedIndex = 0;
        speedButton.setText(speedText());
        // With isPlaying now false, this shows the play icon and stops the progress loop.
        onStateChanged();
    }

    /**
     * Opens the URL from setUp and plays it once it is ready. A URL the player cannot open is
     * reported to onPlayError.
     */
    public void startPlay() {
        // Clears prepared and the progress loop first, so state from the last video does not carry
        // over.
        releasePlayer();
        if (url == null || url.isEmpty()) {
            reportError();
            return;
        }
        // newPlayer releases whatever player VideoManager still holds, so starting a video here
        // ends the one it last handed out.
        final MediaPlayer player = VideoManager.newPlayer();
        mediaPlayer = player;
        playWhenPrepared = true;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player replaced by a later startPlay can still call back; only the current one
                // may mark the view prepared.
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                // Applies the chosen speed, which applySpeed skips before preparation.
                applySpeed();
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPrepared(url);
                }
                if (playWhenPrepared) {
                    mp.start();
                    onStateChanged();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the video isPlaying is false, so this shows the play icon and
                // stops the progress loop.
                onStateChanged();
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPlayFinish(url);
                    videoAllCallBack.onComplete(url);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the player does not also call
                // onCompletion.
                releasePlayer();
                reportError(what, extra);
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), android.net.Uri.parse(url));
            // Without a valid surface, surfaceCreated attaches the display later.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                player.setDisplay(surfaceView.getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            // A URL the player cannot take fails here rather than in onError, and is reported the
            // same way, with no details.
            releasePlayer();
            reportError();
        }
        setControlsVisible(true);
    }

    public boolean isPlaying() {
        try {
            // Checks prepared first, since isPlaying on an unprepared player can throw; a throw
            // still counts as not playing.
            return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void resumeVideo() {
        // Set even when not yet prepared, so a resume during loading plays once onPrepared runs.
        playWhenPrepared = true;
        if (prepared && !isPlaying()) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                // The player refused to start; treating it as unprepared keeps later guarded calls
                // away from it.
                prepared = false;
            }
        }
        onStateChanged();
    }

    public void pauseVideo() {
        // Cleared first, so a pause during loading keeps onPrepared from starting playback.
        playWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        onStateChanged();
    }

    private void releasePlayer() {
        // Stops the progress loop before the player goes, so the loop cannot read a released
        // player.
        removeCallbacks(updateProgress);
        prepared = false;
        if (mediaPlayer != null) {
            // Cleared before the release, so callbacks from the released player fail the mp !=
            // mediaPlayer check.
            mediaPlayer = null;
            VideoManager.release();
        }
    }

    private void reportError(final Object... details) {
        // Captured now, so the callback reports the URL that failed even if it changes before the
        // post runs.
        final String failedUrl = url;
        // Told after the current call returns, so a retry from the callback starts afresh.
        post(new Runnable() {
            @Override
            public void run() {
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPlayError(failedUrl, details);
                }
            }
        });
    }

    private void applySpeed() {
        speedButton.setText(speedText());
        // PlaybackParams exists only from API 23; on earlier versions only the label changes.
        // Before preparation, onPrepared applies the speed instead.
        if (prepared && android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                boolean playing = mediaPlayer.isPlaying();
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(SPEEDS[speedIndex]));
                // Setting a speed can start a paused player, so a video that was paused is paused
                // again.
                if (!playing) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                // Some streams cannot change speed; they keep playing at the speed they have.
            }
        }
    }

    private String speedText() {
        // Float text plus X: 1.0f gives "1.0X" and 1.25f gives "1.25X".
        return SPEEDS[speedIndex] + "X";
    }

    private void onStateChanged() {
        playButton.setImageResource(isPlaying() ? R.drawable.video_ic_pause : R.drawable.video_ic_play);
        if (isPlaying()) {
            thumbLayout.setVisibility(GONE);
        }
        // The loop is removed before posting, so repeated state changes never leave two loops
        // running.
        removeCallbacks(updateProgress);
        if (isPlaying()) {
            post(updateProgress);
        }
    }

    private void setControlsVisible(boolean visible) {
        removeCallbacks(hideControls);
        // A locked view shows no bars, only the lock button, and the lock button only if lockable.
        boolean bars = visible && !locked;
        topBar.setVisibility(bars ? VISIBLE : GONE);
        bottomBar.setVisibility(bars ? VISIBLE : GONE);
        lockButton.setVisibility(visible && lockable ? VISIBLE : GONE);
        // A dismiss time of 0 or less keeps the controls up until the next tap.
        if (visible && dismissControlTime > 0) {
            postDelayed(hideControls, dismissControlTime);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A tap shows the controls when both the bars and the lock button are hidden, and
            // hides them otherwise. For example, while locked with the lock button showing, a tap
            // hides it.
            setControlsVisible(topBar.getVisibility() != VISIBLE && lockButton.getVisibility() != VISIBLE);
        }
        // Consumes every event, so the view and its gesture detector keep getting the rest of the
        // gesture up to ACTION_UP.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending hide and progress runnables so they do not run against a detached
        // view; the player itself is not released here.
        removeCallbacks(hideControls);
        removeCallbacks(updateProgress);
        super.onDetachedFromWindow();
    }
}
