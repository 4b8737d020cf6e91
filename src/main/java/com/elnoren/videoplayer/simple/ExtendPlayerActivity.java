/*
 * Shows one video from the launching Intent in an ExtendVideoPlayer configured through a
 * VideoOptionBuilder, and retries playback with a fallback clarity when it fails. onCreate reads
 * the extras and finishes early when the bundle or the VideoItem is missing; otherwise initPlayer
 * wires the controls, callbacks and subtitle, then starts playback. The lifecycle callbacks pause
 * and resume the player, and onDestroy releases the shared VideoManager and the OrientationHelper.
 * A back press first leaves landscape and clears the callback before the activity closes.
 */
package com.elnoren.videoplayer.simple;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.listener.LockStateListener;
import com.elnoren.videoplayer.base.listener.VideoAllCallBack;
import com.elnoren.videoplayer.manager.VideoManager;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.model.VideoOptionBuilder;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.videoplayer.util.OrientationHelper;

public class ExtendPlayerActivity extends AppCompatActivity {

    private ExtendVideoPlayer player;
    private VideoItem videoItem;
    private OrientationHelper orientationHelper;
    /**
     * Read from the "videoCompleteExist" extra; when true, onPlayFinish closes the activity
     * instead of leaving the last frame on screen.
     */
    private boolean finishOnComplete = false;
    private Handler handler = new Handler();

    //视频播放失败后 用此枚举作为清晰度 重试播放
    private String clarity = "SD";
    /**
     * Counted for the whole activity and never reset. Errors 1, 2 and 3 each see a count below 3,
     * increment it and retry; a fourth error sees 3 and only shows the toast.
     */
    private int errorCount = 0;//错误次数达到三次后 不再重试 并toast 视频无法播放

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_extend);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        videoItem = bundle.getParcelable("videoItem");
        finishOnComplete = bundle.getBoolean("videoCompleteExist", false);
        // Falls back to "SD" when the extra is absent; the value is only applied on retry in
        // onPlayError, not on the first play.
        clarity = bundle.getString("clarityTypeByError", "SD");

        // getParcelable returns null when the "videoItem" extra is missing, and the return keeps
        // initPlayer from running without an item.
        if (videoItem == null) {
            finish();
            return;
        }
        initPlayer();
    }

    private void initPlayer() {
        player = (ExtendVideoPlayer)findViewById(R.id.videoPlayer);
        player.getTitleTextView().setVisibility(View.VISIBLE);
        player.getBackButton().setVisibility(View.VISIBLE);
        player.getSpeedButton().setVisibility(View.VISIBLE);
        // The button stays hidden, but its click listener below is still set so onBackPressed can
        // trigger the orientation toggle through performClick.
        player.getFullscreenButton().setVisibility(View.GONE);
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must be created before the lock listener and the fullscreen click can use it.
        orientationHelper = new OrientationHelper(this, player);
        player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationHelper.toggleOrientation();
            }
        });

        VideoOptionBuilder builder = new VideoOptionBuilder();
        player.resetPlayer();
        builder.setVideoItem(videoItem)
                .setTitle(videoItem.getName())
                .setDismissControlTime(4000)
                .setShowBack(true)
                .setShowFullscreen(true)
                .setSeekBar(false)
                .setLockable(false)
                .setAutoRotate(true)
                .setLockStateListener(new LockStateListener() {
                    @Override
                    public void onLockStateChanged(View view, boolean isLock) {
                        // While the controls are locked, orientation handling is disabled so the
                        // screen does not rotate under the user.
                        orientationHelper.setEnabled(!isLock);
                    }
                });
        builder.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onPlayFinish(String url, Object... objects) {
                if (finishOnComplete)
                    finish();
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                if (errorCount < 3) {
                    //超过三次 就不在播放了
                    errorCount++;
                    // A retry applies the fallback clarity, then sets the same item up again and
                    // restarts it.
                    player.setDefaultClarity(clarity);
                    player.setUp(videoItem, false, videoItem.getName());
                    player.startPlay();
                } else {
                    Toast.makeText(ExtendPlayerActivity.this, R.string.play_error_tip, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Options are applied here, so setting the subtitle and starting playback must come after
        // this call.
        builder.build(player);
        if (!TextUtils.isEmpty(videoItem.getSubtitleUrl()))
            player.setSubtitle(videoItem.getSubtitleUrl());
        player.startPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resumeVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pauseVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoManager.release();
        if (orientationHelper != null)
            orientationHelper.release();
    }

    @Override
    public void onBackPressed() {
        // In landscape, the simulated fullscreen click toggles back to portrait before the
        // activity goes away.
        if (orientationHelper != null && orientationHelper.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            player.getFullscreenButton().performClick();
        }
        player.setVideoAllCallBack(null);
        super.onBackPressed();
    }
}
