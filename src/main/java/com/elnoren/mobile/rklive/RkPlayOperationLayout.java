/*
 * Inflates the live controls and turns taps into calls on one OperationListener, which the owner
 * sets; the owner also configures the bars through setTitle and the chained show methods. The
 * video and play buttons keep their own state, flip it on a tap, relabel themselves and only then
 * report, so the listener always receives the value after the change. Every handler checks for a
 * null listener, so a tap before setListener changes only the local state. setPlaying lets the
 * owner sync the play label without any listener call.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The controls over a live's video: back, title, switch of video and document, the floating
 * video's visibility, share and exit on top; play/pause and full screen below. Each button can be
 * hidden, and setShowing shows or hides the bars.
 */
class RkPlayOperationLayout extends RelativeLayout {

    private View topBar;
    private View bottomBar;
    private TextView titleView;
    private TextView switchButton;
    private TextView videoButton;
    private TextView shareButton;
    private TextView exitButton;
    private TextView playButton;
    private TextView fullscreenButton;

    private OperationListener listener;
    /**
     * Starts false, so the first tap on the play button reports true unless setPlaying was called
     * before.
     */
    private boolean playing;
    /**
     * Starts true; the first tap on the video button flips it to false, relabels the button to
     * offer showing and reports false.
     */
    private boolean videoVisible = true;

    public RkPlayOperationLayout(Context context) {
        super(context);
        init();
    }

    public RkPlayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RkPlayOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here. Every id looked up must exist in the inflated layout, or
     * setting the click listeners below throws a NullPointerException.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_play_operation, this);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        titleView = findViewById(R.id.tv_title);
        switchButton = findViewById(R.id.tv_switch);
        videoButton = findViewById(R.id.tv_video);
        shareButton = findViewById(R.id.tv_share);
        exitButton = findViewById(R.id.tv_exit);
        playButton = findViewById(R.id.tv_play);
        fullscreenButton = findViewById(R.id.tv_fullscreen);

        // The close control has no field and reports onClose, while the exit button reports
        // onBack.
        findViewById(R.id.tv_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        switchButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSwitchSource();
            }
        });
        videoButton.setOnClickListener(v -> {
            videoVisible = !videoVisible;
            videoButton.setText(videoVisible ? R.string.rk_hide_video : R.string.rk_show_video);
            if (listener != null) {
                listener.onVideoVisibilityChanged(videoVisible);
            }
        });
        shareButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShare();
            }
        });
        exitButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });
        // For example, playing false becomes true, the label turns to pause, and
        // onPlayPauseChanged(true) follows.
        playButton.setOnClickListener(v -> {
            setPlaying(!playing);
            if (listener != null) {
                listener.onPlayPauseChanged(playing);
            }
        });
        fullscreenButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFullscreen();
            }
        });
    }

    /**
     * Returns this so the owner can chain calls, as in setTitle(t).showShareButton(false).
     */
    public RkPlayOperationLayout setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public RkPlayOperationLayout showSwitchButton(boolean show) {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the bar.
        switchButton.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout showVideoButton(boolean show) {
        videoButton.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout showShareButton(boolean show) {
        shareButton.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout showExitButton(boolean show) {
        exitButton.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout showPlayButton(boolean show) {
        playButton.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout showFullscreenButton(boolean show) {
        fullscreenButton.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    /**
     * Shows or hides the top and bottom bars.
     */
    public void setShowing(boolean showing) {
        // Only the two bars change. Buttons hidden inside them stay hidden when the bars come
        // back, since their own visibility is untouched.
        topBar.setVisibility(showing ? VISIBLE : GONE);
        bottomBar.setVisibility(showing ? VISIBLE : GONE);
    }

    /**
     * The play button then offers the other action.
     */
    public void setPlaying(boolean playing) {
        // Calls no listener, so the owner can mirror the player's state here without a play or
        // pause being echoed back.
        this.playing = playing;
        playButton.setText(playing ? R.string.rk_pause : R.string.video_play);
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public interface OperationListener {
        /** Back: leaves the screen, or the full-screen layout first. */
        void onClose();

        /** Swap the video and the document. */
        void onSwitchSource();

        void onVideoVisibilityChanged(boolean visible);

        void onShare();

        /** Exit: stops the live and leaves. */
        void onBack();

        void onPlayPauseChanged(boolean isPlay);

        void onFullscreen();
    }
}
