/*
 * Inflates the replay controls and turns taps into OperationListener calls, keeping local state
 * for playing, video visibility, speed step and duration. The owner feeds in the duration and then
 * positions, which drive the seek bar and the time text; user drags on the bar go back as onSeek
 * with the bar's progress. A tap on play goes through setPlaying, so the listener first hears
 * onPlayingChanged and then onPlayToggled with the same new value.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The controls over a replay: back, title, swap of video and document, the floating video's
 * visibility, share, danmaku and exit on top; play/pause, progress, time, speed and a minute back
 * or forward below.
 */
class RkReplayOperationLayout extends RelativeLayout {

    /**
     * The speed button cycles through these values. The index starts at 0, so the first tap gives
     * 1.25 and the fourth returns to 1.0.
     */
    private static final float[] SPEEDS = {1.0f, 1.25f, 1.5f, 2.0f};

    private TextView titleView;
    private TextView swapButton;
    private TextView shareButton;
    private TextView playButton;
    private TextView timeView;
    private TextView speedButton;
    private TextView fullScreenButton;
    private TextView lockButton;
    private SeekBar seekBar;

    private OperationListener listener;
    private boolean playing;
    /**
     * Starts true, matching the floating video shown at first; setVideoShown resyncs it when the
     * owner changes visibility itself.
     */
    private boolean videoShown = true;
    private int speedIndex;
    /**
     * setProgress prints the position over this value. If setDuration has not run yet, the total
     * reads 00:00.
     */
    private long duration;

    public RkReplayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_rk_replay_operation, this);
        titleView = findViewById(R.id.tv_title);
        swapButton = findViewById(R.id.tv_switch);
        shareButton = findViewById(R.id.tv_share);
        playButton = findViewById(R.id.tv_play);
        timeView = findViewById(R.id.tv_time);
        speedButton = findViewById(R.id.tv_speed);
        fullScreenButton = findViewById(R.id.tv_fullscreen);
        lockButton = findViewById(R.id.tv_lock);
        seekBar = findViewById(R.id.sb_progress);
        // The video button has no field, so setVideoShown looks it up again by id.
        final TextView videoButton = findViewById(R.id.tv_video);

        // The close control reports onBack, and the exit control reports onExit.
        findViewById(R.id.tv_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });
        findViewById(R.id.tv_exit).setOnClickListener(v -> {
            if (listener != null) {
                listener.onExit();
            }
        });
        swapButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSwapVideoDoc();
            }
        });
        videoButton.setOnClickListener(v -> {
            videoShown = !videoShown;
            videoButton.setText(videoShown ? R.string.rk_hide_video : R.string.rk_show_video);
            if (listener != null) {
                listener.setVideoVisible(videoShown);
            }
        });
        shareButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShare();
            }
        });
        findViewById(R.id.tv_danmaku).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDanmaku();
            }
        });
        // setPlaying flips the field, relabels the button and calls onPlayingChanged;
        // onPlayToggled then follows with the same value.
        playButton.setOnClickListener(v -> {
            setPlaying(!playing);
            if (listener != null) {
                listener.onPlayToggled(playing);
            }
        });
        speedButton.setOnClickListener(v -> {
            // Steps the index modulo the array length, for example from 3 (2.0) back to 0. The
            // label is the float's text plus X, such as "1.25X" or "1.0X", and the new speed is
            // reported.
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            speedButton.setText(SPEEDS[speedIndex] + "X");
            if (listener != null) {
                listener.onSpeedChange(SPEEDS[speedIndex]);
            }
        });
        // A minute back or forward: the screen moves by delta * 60 ms.
        findViewById(R.id.tv_backward).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSeekDelta(-1000f);
            }
        });
        findViewById(R.id.tv_forward).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSeekDelta(1000f);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. Calls to setProgress from the owner arrive with fromUser
                // false, so they do not loop back as a seek.
                if (fromUser && listener != null) {
                    listener.onSeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public RkReplayOperationLayout setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public RkReplayOperationLayout setSwapVisible(boolean visible) {
        swapButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkReplayOperationLayout setShareVisible(boolean visible) {
        shareButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkReplayOperationLayout setFullScreenVisible(boolean visible) {
        fullScreenButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkReplayOperationLayout setLockVisible(boolean visible) {
        lockButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkReplayOperationLayout setVideoShown(boolean shown) {
        videoShown = shown;
        TextView videoButton = findViewById(R.id.tv_video);
        videoButton.setText(videoShown ? R.string.rk_hide_video : R.string.rk_show_video);
        return this;
    }

    /**
     * The bar takes an int, so the long is cast. The text uses the long; for example, 65000 over
     * 3600000 shows "01:05/1:00:00".
     */
    public RkReplayOperationLayout setProgress(long position) {
        seekBar.setProgress((int) position);
        timeView.setText(TimeFormatter.formatDuration(position) + "/" + TimeFormatter.formatDuration(duration));
        return this;
    }

    /**
     * Sets the bar's maximum to the duration, so the bar's progress and the owner's positions
     * share the same units.
     */
    public RkReplayOperationLayout setDuration(long duration) {
        this.duration = duration;
        seekBar.setMax((int) duration);
        return this;
    }

    /**
     * Overrides the text that setProgress builds, until the next setProgress call.
     */
    public RkReplayOperationLayout setTimeText(String text) {
        timeView.setText(text);
        return this;
    }

    /**
     * Unlike the live controls, this also tells the listener whenever one is set, including when
     * the owner itself calls it.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        playButton.setText(playing ? R.string.rk_pause : R.string.video_play);
        if (listener != null) {
            listener.onPlayingChanged(playing);
        }
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public interface OperationListener {
        void onBack();

        void onExit();

        void onSwapVideoDoc();

        void setVideoVisible(boolean visible);

        void onShare();

        void onDanmaku();

        void onPlayingChanged(boolean isPlaying);

        void onPlayToggled(boolean isPlay);

        void onSeek(long position);

        void onSpeedChange(float speed);

        /** delta * 60 milliseconds back (negative) or forward. */
        void onSeekDelta(float delta);

        void onCourseChanged(boolean visible);

        void onDocChanged(boolean visible);
    }
}
