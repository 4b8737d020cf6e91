/*
 * Plays one video from the launching Intent in a StandardVideoPlayer, configured directly with
 * setters rather than an option builder. onCreate finishes when the extras or the VideoItem are
 * missing; initPlayer takes the first clarity URL, sets the subtitle and controls, and starts
 * playback. Pause, resume, release and back handling work the same way as in the extended player
 * activity, including leaving landscape before closing.
 */
package com.elnoren.videoplayer.simple;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.manager.VideoManager;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.elnoren.videoplayer.util.OrientationHelper;

public class StandardPlayerActivity extends AppCompatActivity {

    private VideoItem videoItem;

    private StandardVideoPlayer player;
    private OrientationHelper orientationHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_standard);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        videoItem = bundle.getParcelable("videoItem");
        if (videoItem == null) {
            finish();
            return;
        }
        initPlayer();
    }

    private void initPlayer() {
        player = findViewById(R.id.videoPlayer);
        // With no address the URL is empty. Otherwise the first entry of the clarity list is used,
        // so that list is expected to hold at least one entry.
        String url = (videoItem.getAddress() == null) ? "" : videoItem.getAddress().getCarityList().get(0).getUrl();
        player.setUp(url, false, videoItem.getName());
        if (!TextUtils.isEmpty(videoItem.getSubtitleUrl()))
            player.setSubtitle(videoItem.getSubtitleUrl());
        player.setDismissControlTime(4000);
        player.getTitleTextView().setVisibility(View.VISIBLE);
        player.getBackButton().setVisibility(View.VISIBLE);
        player.getSpeedButton().setVisibility(View.VISIBLE);
        // Hidden, yet it keeps the listener below so onBackPressed can toggle orientation through
        // performClick.
        player.getFullscreenButton().setVisibility(View.GONE);
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        orientationHelper = new OrientationHelper(this, player);
        player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationHelper.toggleOrientation();
            }
        });
        //是否可以滑动调整
        player.setIsTouchWiget(true);

        // 开始播放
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
        // Leaves landscape through the fullscreen button's listener before the normal back
        // handling closes the activity.
        if (orientationHelper != null && orientationHelper.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            player.getFullscreenButton().performClick();
        }
        player.setVideoAllCallBack(null);
        super.onBackPressed();
    }
}
