/*
 * Plays a series of web videos passed in as JSON under the intent extra videoListString. onCreate
 * wires the ListVideoPlayer, orientation helper and subtitle ViewModel, then loadSeriesList has
 * VideoSeriesLoader parse the JSON. Back on the main thread, the result fills seriesItems, is
 * converted to player items, and playback starts from the chosen position. seriesItems and the
 * player's list are built in the same order, so a position from the player indexes seriesItems
 * directly. Subtitles are fetched by the ViewModel and reach the player through its LiveData.
 */
package com.elnoren.mobile.player.web;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.videoplayer.base.listener.LockStateListener;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.PlayConfigBuilder;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ListVideoPlayer;
import com.elnoren.videoplayer.util.OrientationHelper;
import com.elnoren.videoplayer.view.listener.OnRightTabListener;
import com.fanzhou.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class WebVideoPlayerActivity extends BaseActivity {
    private ListVideoPlayer player;
    /**
     * Kept in the player's order so right-tab positions map straight to subtitle URLs; its
     * contents are replaced each time a series loads.
     */
    private List<VideoSeriesItem> seriesItems = new ArrayList<>();
    private WebViewModel viewModel;
    /**
     * Handles rotation and fullscreen for the player; it is disabled while the player is locked
     * and released in onDestroy.
     */
    private OrientationHelper playerController;

    private VideoSeriesLoader loader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_video_player);

        initViews();

        loadSeriesList();
    }

    private void initViews() {
        player = findViewById(R.id.lvPlayer);
        viewModel = ViewModelProviders.of(this).get(WebViewModel.class);
        // Blank subtitle text is not passed to the player.
        viewModel.getSubtitle().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                showSubtitle((String) o);
            }

            public void showSubtitle(@Nullable String s) {
                if (StringUtils3.isBlank(s)) {
                    return;
                }
                player.setSubtitle(s);
            }
        });

        playerController = new OrientationHelper(this, player);

        new PlayConfigBuilder()
                .setDismissControlTime(4000)
                .setFullHideStatusBar(true)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setLockStateListener(new LockStateListener() {
                    @Override
                    public void onLockStateChanged(View view, boolean isLocked) {
                        // While the screen is locked the orientation helper is disabled, and
                        // unlocking enables it again.
                        playerController.setEnabled(!isLocked);
                    }
                })
                .setShowRightTab(true)
                .setCacheWithPlay(false)
                .setAutoFullWithSize(true)
                .build(player);

        // Choosing another episode in the right tab requests its subtitle; an episode without a
        // subtitle URL makes no request.
        player.setRightTabListener(new OnRightTabListener() {
            @Override
            public void onItemClick(VideoItem item, int position) {
                String url = seriesItems.get(position).getSubtitleUrl();
                if (StringUtils3.isBlank(url)) {
                    return;
                }
                viewModel.loadSubtitle(getApplicationContext(), url);
            }
        });
    }

    private void loadSeriesList() {
        // With no extras nothing is loaded and the player is never set up.
        loader = new VideoSeriesLoader();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        String json = extras.getString("videoListString");
        loader.loadSeries(json, new VideoSeriesLoader.SeriesCallback() {
            @Override
            public void onLoaded(VideoSeriesInfo seriesInfo, List<VideoSeriesItem> items) {
                if (items == null) {
                    return;
                }
                seriesItems.clear();
                seriesItems.addAll(items);

                List<VideoItem> videoItems = buildVideoItems(seriesItems);
                if (videoItems == null || videoItems.isEmpty()) {
                    return;
                }
                // With a single video there is nothing to switch between, so the collection button
                // is hidden.
                if (videoItems.size() == 1) {
                    player.setCollectionButtonVisibility(false);
                }
                player.setUp(videoItems, false);
                // playPosition comes from the JSON and defaults to 0. A value that is not a valid
                // index into seriesItems falls back to 0.
                int playPosition = seriesInfo.getPlayPosition();
                if (playPosition < 0 || playPosition >= seriesItems.size()) {
                    playPosition = 0;
                }
                player.setPlayingPosition(playPosition);
                // The start item's subtitle is requested before playback begins and arrives later
                // through the ViewModel observer.
                String url = seriesItems.get(playPosition).getSubtitleUrl();
                if (!StringUtils3.isBlank(url)) {
                    viewModel.loadSubtitle(getApplicationContext(), url);
                }
                player.startPlayLogic();
            }
        });
    }

    /**
     * Returns one VideoItem per series item in the same order. An item with no clarity entries but
     * a non-blank videoUrl gets a single HD entry for that URL; one with neither still gets an
     * item with an empty clarity list, which keeps positions aligned.
     */
    private List<VideoItem> buildVideoItems(List<VideoSeriesItem> seriesItems) {
        if (seriesItems == null || seriesItems.isEmpty()) {
            return null;
        }
        List<VideoItem> videoItems = new ArrayList<>();
        for (VideoSeriesItem seriesItem : seriesItems) {
            VideoItem videoItem = new VideoItem();
            videoItem.setName(seriesItem.getVideoName());
            VideoAddress videoAddress = new VideoAddress();
            List<ClarityItem> clarities = seriesItem.getClarityList();
            if (clarities == null) {
                clarities = new ArrayList<>();
            }
            if (clarities.isEmpty() && !StringUtils3.isBlank(seriesItem.getVideoUrl())) {
                ClarityItem clarityItem = new ClarityItem();
                clarityItem.setType("HD");
                clarityItem.setUrl(seriesItem.getVideoUrl());
                clarityItem.setClarityString(getString(R.string.clarity_HD));
                clarities.add(clarityItem);
            }
            videoAddress.setCarityList(clarities);
            videoItem.setAddress(videoAddress);
            videoItems.add(videoItem);
        }
        return videoItems;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes and pauses with the activity, so the video stops while the activity is
        // not in front.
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
        if (playerController != null) {
            playerController.release();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape the fullscreen button is clicked first to leave fullscreen; the activity
        // then still goes back through super.onBackPressed.
        if (playerController != null && playerController.getScreenOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            player.getFullscreenButton().performClick();
        }
        player.setVideoAllCallBack(null);
        super.onBackPressed();
    }

}
